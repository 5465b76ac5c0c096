/*
 * Lets the user pick a template picture from a gallery built from drawable resources. onCreate
 * shows a progress bar and starts run on a worker thread, which decodes every drawable into
 * imageAdapter and then messages handler. The handler, on the UI thread, swaps the progress bar
 * for the gallery, attaches the adapter and wires the item and Cancel listeners. Choosing the
 * first dialog item stores the picked resource id under SELECTED_TEMPLATE_FILE and opens
 * TakeAPhoto for a result. onDestroy recycles the decoded bitmaps.
 */
package normerel.p.gadget.slimclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ProgressBar;

public class ChooseTemplate extends Activity implements View.OnClickListener,Runnable {
    
    /**
     * Passed as the request code to startActivityForResult, and compared against the result code
     * in onActivityResult.
     */
    public static final int TOOK_A_PHOTO = 555;
    Gallery gallery;
	private ImageAdapter imageAdapter;
	private ProgressBar progressbar;
	/**
	 * The stored value is the drawable resource id as a decimal string, which DrawOnTop turns back
	 * into an id with Integer.parseInt.
	 */
	public static final String SELECTED_TEMPLATE_FILE = "Selected_Template_File"; 

    /**
     * run adds bitmaps in this order, so a gallery position is also an index into this array.
     */
    Integer[] imageIDs = {
            R.drawable.slimgirl07,R.drawable.slimgirl06,R.drawable.slimgirl05,R.drawable.slimgirl04,
            R.drawable.slimgirl03,R.drawable.slimgirl02,R.drawable.slimgirl01
    };    

    
	private int fileindex = 0;

	
	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs there and
	 * can touch views. The message content is ignored and any message triggers the setup.
	 */
	private Handler handler = new Handler() {
	   @Override
	   public void handleMessage(Message msg) {
		   
		   
		progressbar.setVisibility(View.GONE);
						
		gallery.setVisibility(View.VISIBLE);
		 // Set the adapter to our custom adapter
        gallery.setAdapter(imageAdapter);

        // Set an item click listener that offers to pick the clicked template
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
		   
				   Resources res = getResources();
				   final CharSequence[] items	= { 
						  	   res.getText(R.string.choosetemplate_select_text),
						  	   res.getText(R.string.choosetemplate_cancel_text) };
				   // Copied into a final local so the dialog listener below can read the clicked
				   // position.
				   final int pos = position;
				   AlertDialog.Builder builder = new AlertDialog.Builder(ChooseTemplate.this);
				   builder.setTitle("Choose Action"); 
				   builder.setIcon(R.drawable.question);
				   builder.setItems(items, new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int item) {
				           // Item 0 is the select text and item 1 the cancel text, in the order of
				           // the items array.
				           switch (item) {
							   case 0: {
									 fileindex = pos;
							    	  
									 SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ChooseTemplate.this);
							         SharedPreferences.Editor editor = settings.edit();
							         // For example, position 0 stores the id of slimgirl07, the
							         // first array entry.
							         editor.putString(SELECTED_TEMPLATE_FILE, imageIDs[fileindex].toString());
							         editor.commit();
							         Log.d("widget","save template file:"+ imageIDs[fileindex].toString());
							         
							         Intent takeAPhotoIntent = new Intent(ChooseTemplate.this,TakeAPhoto.class);
							         startActivityForResult(takeAPhotoIntent, TOOK_A_PHOTO); 
									 break;
								}
								case 1: {
								  dialog.cancel();
									break;
								}
							
				           }
				       }
				   });
				   AlertDialog alert = builder.create();
				   alert.show(); 
				}
        });
        
        
        // The Cancel button only gets its listener once loading has finished, so it does nothing
        // while the progress bar shows.
        findViewById(R.id.Cancelbutton).setOnClickListener(ChooseTemplate.this);
		  
	   }
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectslot);

		progressbar = (ProgressBar)findViewById(R.id.progressBar2);
		gallery = (Gallery)findViewById(R.id.gallery2);

		progressbar.setVisibility(View.VISIBLE);
		gallery.setVisibility(View.GONE);

        // Create our Adapter
        imageAdapter = new ImageAdapter(this);
        // Decoding runs off the UI thread, and the gallery stays hidden until the handler is
        // messaged.
        Thread thread = new Thread(this);
        thread.start();

    }
 
	public void run(){
			for (int i = 0; i < imageIDs.length; i++){
				Bitmap bmp = BitmapUtils.decodeSampledBitmapFromResourceByTwo(getResources(), imageIDs[i]);
		        imageAdapter.addBitmap(bmp);	
			}
            // Sent once, after every bitmap has been added to the adapter.
            handler.sendEmptyMessage(0);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (imageAdapter == null)
			return;
		// Recycles each bitmap the adapter still holds, skipping null or already recycled ones.
		for (int i = 0; i < imageAdapter.getCount(); ++i) {
			Bitmap bitmap = (Bitmap) imageAdapter.getItem(i);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			Log.d("normerel", "remove bitmap" + i);
		}
	}
    

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		  case R.id.Cancelbutton: 
			  finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		  // Closes without setting a result.
		  finish();
		  return; 
	}
   
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes only when TakeAPhoto returns a result code equal to TOOK_A_PHOTO; any other
        // result leaves the gallery open.
        switch (resultCode) {
            case TOOK_A_PHOTO: {
            	finish();
                break;
            }
        }
    }     

}

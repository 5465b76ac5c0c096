/*
 * Browses the PNG snapshots in TakeAPhoto.SAVE_FOLDER. onCreate shows a progress bar and runs run
 * on a worker thread. That thread collects the files whose path contains ".png" and decodes them
 * into imageAdapter from the last array entry to the first, then messages handler to show the
 * gallery. Because of that reverse load, gallery position p maps to files[files.length - p - 1].
 * The item menu can store the path under SELECTED_FILE, share the file, delete it or cancel. Every
 * closing path sets REFRESH_IMAGEVIEW as the result.
 */
package normerel.p.gadget.slimclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class PlayWithPhoto extends Activity implements View.OnClickListener,Runnable {

	Gallery gallery;
	private ImageAdapter imageAdapter;
	private ProgressBar progressbar;
	public static final String SELECTED_FILE = "Selected_File"; 
	/**
	 * Kept in listing order while the adapter holds the reverse order. Its length is never shrunk,
	 * even after deletes.
	 */
	private File[] files;
	private int fileindex = 0;

	private Handler handler = new Handler() {
	   @Override
	   public void handleMessage(Message msg) {
		   progressbar.setVisibility(View.GONE);				
		   gallery.setVisibility(View.VISIBLE);
		   
		   
		   // Set the adapter to our custom adapter
	       gallery.setAdapter(imageAdapter);
	
	       // Set an item click listener that shows the photo actions menu
	       gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	           public void onItemClick(AdapterView parent, View v, int position, long id) 
		   {
				   Resources res = getResources();
				   // Only menu indexes 0 to 3 are handled, in the order select, share, delete,
				   // cancel; any other index does nothing.
				   final CharSequence[] items = res.getStringArray(R.array.playwithphoto_menus);

				   final int pos = position;
				   AlertDialog.Builder builder = new AlertDialog.Builder(PlayWithPhoto.this);
				   builder.setIcon(R.drawable.question);
				   builder.setTitle(res.getText(R.string.playwithphoto_menu_title)); 
				   builder.setItems(items, new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int item) {
				           switch (item) {
							   case 0: {
								   	 fileindex = pos;
								   	Toast.makeText(getApplicationContext(),res.getText(R.string.playwithphoto_save_photo_txt), Toast.LENGTH_SHORT).show();
							  	  	  
							    	  
									 SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(PlayWithPhoto.this);
							         SharedPreferences.Editor editor = settings.edit();
							         // Example: with 5 files, position 0 selects files[4], the
							         // last file added to the adapter's source.
							         editor.putString(SELECTED_FILE, files[files.length - fileindex - 1].getAbsolutePath());
							         editor.commit();
							         Log.d("widget","save :"+ files[files.length - fileindex - 1].getAbsolutePath());
							         
							         setResult(Setting.REFRESH_IMAGEVIEW); 
						             finish(); 
						             
									break;
								}
								case 1: {
									//share with
									  Intent intent=new Intent(Intent.ACTION_SEND);
									  intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + files[files.length - pos - 1].getAbsolutePath()));
								   	  intent.setType("image/*");
									  startActivity(intent);
									break;
								}
								case 2: {
									// Example: 5 files and pos 1 delete files[3]. The copy then
									// moves files[0..2] into files[1..3], giving f0,f0,f1,f2,f4.
									// With the length still 5, positions 0 to 3 now map to f4, f2,
									// f1 and f0, and the stale files[0] is never reached.
									files[files.length - pos - 1].delete();
									// Later positions move down by one, so their files move up.
									System.arraycopy(files, 0, files, 1, files.length - pos - 1);
									imageAdapter.removeItem(pos);
									// Removing the item and then notifying keeps gallery positions
									// in step with the shifted array.
									imageAdapter.notifyDataSetChanged();
									    
									break;
								}
								case 3: {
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
	   }
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playslot);
        imageAdapter = new ImageAdapter(this);
		progressbar = (ProgressBar)findViewById(R.id.progressBar1);
		gallery = (Gallery)findViewById(R.id.gallery1);

		progressbar.setVisibility(View.VISIBLE);
		gallery.setVisibility(View.GONE);

		findViewById(R.id.PlaySlotCancelbutton).setOnClickListener(this);

        Thread thread = new Thread(this);
        thread.start();
    }
 
	public void run(){
		final File f = new File(TakeAPhoto.SAVE_FOLDER);
	    // listFiles returns null when the folder is missing or is not a directory. Both branches
	    // still message the handler, so the progress bar is always replaced.
	    File[] tmplist = f.listFiles();
	    if (tmplist != null) {
	    	ArrayList<File> filearray = new ArrayList<File>();

	    	for (int i = 0 ; i < tmplist.length; i++) {
	    		// Keeps any entry whose absolute path contains ".png" anywhere, not only as an
	    		// extension.
	    		if (tmplist[i].getAbsoluteFile().toString().contains(".png"))
	    			filearray.add(tmplist[i]);
	    	}
	    	//result can't be null 
	    	files = new File[filearray.size()];
	    	for (int i = 0 ; i < filearray.size(); i++) {
	    		files[i]  = filearray.get(i);
	    	}
	    	
	    	if (files != null && files.length > 0 ) {
  				Bitmap bmp;
				// Adding in reverse puts the last array entry at gallery position 0, which the
				// index formula above relies on.
				for (int i = files.length - 1; i >= 0; i--){
					Log.d("loadfile","file :"+ files[i].getAbsolutePath());
	  			 	bmp = BitmapUtils.decodeSampledBitmapFromFileByTwo(files[i]);
	  	            imageAdapter.addBitmap(bmp);	
				}
		  		
	    	}
	    	
	    	
            handler.sendEmptyMessage(0); 
	    }
	    else
	    	handler.sendEmptyMessage(0);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		 case R.id.PlaySlotCancelbutton: 
			    // Same result as the select and back paths, so the caller gets REFRESH_IMAGEVIEW
			    // however this screen closes.
			    setResult(Setting.REFRESH_IMAGEVIEW);
				finish();

			break;
		}
	}

	@Override
	public void onBackPressed() {
		  setResult(Setting.REFRESH_IMAGEVIEW);
		  finish();
		  return; 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (imageAdapter == null)
			return;
		// Recycles each decoded bitmap still in the adapter; null or already recycled ones are
		// skipped.
		for (int i = 0; i < imageAdapter.getCount(); ++i) {
			Bitmap bitmap = (Bitmap) imageAdapter.getItem(i);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			Log.d("normerel", "remove bitmap" + i);
		}
	}
}

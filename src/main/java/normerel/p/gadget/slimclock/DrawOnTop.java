/*
 * Draws the chosen template over the camera screen of TakeAPhoto, which saved_context is cast to
 * for focus, snapshot and saving. setScreenWH must be called before anything is drawn. It loads
 * the template resource id from preferences, scales the picture to screen height and centres it in
 * a screen-sized bitmap, recording the template's left and right edges. A touch down plays a focus
 * sound and asks for autofocus. Touch up makes the overlay opaque, plays a shutter sound, crops
 * the snapshot to the template edges and asks for confirmation. Confirming saves the crop on a
 * worker thread, and the handler then refreshes the media store and dismisses the progress dialog.
 */
package normerel.p.gadget.slimclock;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Calendar;

class DrawOnTop extends View {
    private Bitmap muscleman_bmp ;    
	/**
	 * Out of 255, so the overlay is drawn about 82% opaque while framing.
	 */
	private static final int MAX_ALPHA = 210;
    private int alpha_scale = MAX_ALPHA;
	private Context saved_context;
	private int screen_width;
	private int screen_height;
	private ProgressDialog pdialog;
	
	/**
	 * Left edge of the centred template; shiftx2 is its right edge. Both are set in
	 * adjustDisplayImage and reused to crop the snapshot, so the saved image lines up with the
	 * overlay.
	 */
	private int shiftx ;
	private int shiftx2 ;

	// the focus and shutter sounds each play once, then free their player
	private final MediaPlayer.OnCompletionListener releasePlayer = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer player) {
			// Frees the native player once its sound ends, since each player is created for a
			// single play.
			player.release();
		}
	};
	
	// refreshes the media store and closes the progress dialog once a snapshot is saved
	   Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	           // arg1 1 is what the save thread sends, with the full saved path in obj.
	           if (msg.arg1 == 1) 
	           {
		            String saved_file = (String) msg.obj;
		            refreshMedia(saved_file);		            
		            // pdialog was assigned in the Yes handler before the save thread started.
		            pdialog.dismiss();
	           }
	       }
	    };
	    
    public DrawOnTop(Context context) {
    	super(context);
    	saved_context = context;
    	Toast.makeText(context, context.getText(R.string.drawontop_toast_txt), Toast.LENGTH_LONG).show();   
	}

    /**
     * Precondition: a template must already be stored. The empty default makes Integer.parseInt
     * throw NumberFormatException.
     */
    public void setScreenWH(int screen_x, int screen_y) {
        screen_width = screen_x;
        screen_height = screen_y;
        
           //get default template name
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(saved_context);
    		String templateid = settings.getString(ChooseTemplate.SELECTED_TEMPLATE_FILE,"");
        
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), Integer.parseInt(templateid));
        
        int original_width = bmp.getWidth();
        // scale the width by the same ratio as the height to keep the aspect ratio
        int new_width = original_width * screen_height / bmp.getHeight()  ; 
        
        // Keeps the aspect ratio at full screen height. For example, a 400x800 template on a
        // 960-pixel-high screen gets width 400*960/800 = 480. Multiplying before dividing keeps
        // the integer result exact.
        bmp = Bitmap.createScaledBitmap(bmp, new_width, screen_height, true); 
        muscleman_bmp = adjustDisplayImage(bmp); 
    }
    
    public Bitmap adjustDisplayImage(Bitmap bitmap)
    {
        Bitmap backg = Bitmap.createBitmap(screen_width, screen_height, Bitmap.Config.ARGB_8888); 
        Canvas canvas = new Canvas(backg);
        int imgwby2 = bitmap.getWidth()/2;
        // Example: screen width 720 and bitmap width 480 give imgwby2 240, shiftx 120 and shiftx2
        // 600. For an odd width, shiftx2 - shiftx is one less than the bitmap width.
        shiftx =   	 screen_width/2 - imgwby2;
        shiftx2 =   	shiftx + imgwby2 * 2;
          Paint paint = new Paint();

          // fill the areas left and right of the centered template,
          // then draw the template itself
          RectF r = new RectF(0, 0, shiftx,screen_height);
          RectF r2 = new RectF(shiftx2, 0, screen_width,screen_height);
          // A default Paint fills with opaque black, so the side bands are black.
          canvas.drawRect(r, paint);
          canvas.drawRect(r2, paint); 
          canvas.drawBitmap(bitmap, shiftx, 0, paint);
             
        return  backg;
    }

    public Bitmap getDisplayImage()
    {
    	return muscleman_bmp;
    }
 
    @Override
    protected void onDraw(Canvas canvas) {
    	// Nothing is drawn until setScreenWH has built the overlay.
    	if (muscleman_bmp != null) {
    	  Paint paint = new Paint();
    	  // alpha_scale is MAX_ALPHA while framing, 0xFF after the finger lifts, and MAX_ALPHA
    	  // again after No.
    	  paint.setAlpha(alpha_scale);
    	  
          canvas.drawBitmap(muscleman_bmp, 0, 0,paint);
    	}
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	 float x = event.getX();
         float y = event.getY();
         
    	
        switch(event.getAction()){
        // A press starts the focus sound on its own thread and then asks TakeAPhoto to autofocus.
        case MotionEvent.ACTION_DOWN:
        	new Thread(new Runnable() {

                public void run() {
                       synchronized (this) {
                    	   MediaPlayer mp = MediaPlayer.create(saved_context , R.raw.sound80);
                           mp.setOnCompletionListener(releasePlayer);
                           mp.start();

                       }
                }

             }).start();
        	
        	((TakeAPhoto)saved_context).doAutoFocus();
            break;
        case MotionEvent.ACTION_UP:
        	// Shows the overlay fully opaque while the confirmation dialog is up.
        	alpha_scale = 0xFF;
            invalidate();
        	         	
        	 new Thread(new Runnable() {

                 public void run() {
                        synchronized (this) {
                     	   MediaPlayer mp = MediaPlayer.create(saved_context , R.raw.camera);
                            mp.setOnCompletionListener(releasePlayer);
                            mp.start();

                        }
                 }

              }).start();
        	 
             LayoutInflater inflater = (LayoutInflater)saved_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             View layout = inflater.inflate(R.layout.custom_dialog,
                       (ViewGroup) findViewById(R.id.customdialog_layout_root));

             ImageView image = (ImageView) layout.findViewById(R.id.customdialog_image);
             
              final Bitmap snapbitmap = ((TakeAPhoto)saved_context).getSnapImage();
              // Cuts the template's horizontal span across the full screen height. The snapshot
              // must be at least shiftx2 wide and screen_height tall, or createBitmap throws.
              final Bitmap cropbitmap = Bitmap.createBitmap(snapbitmap,shiftx,0,shiftx2 - shiftx,screen_height);
              // The preview is always 450x450, whatever the crop's aspect ratio; only cropbitmap
              // is saved.
              final Bitmap showbitmap = Bitmap.createScaledBitmap(cropbitmap, 450,450 , true);
              image.setImageBitmap(showbitmap);
              
             
             AlertDialog.Builder builder = new AlertDialog.Builder(saved_context);
    		 builder.setIcon(R.drawable.question); 
             // Not cancelable, so the user must answer Yes or No, and the overlay stays opaque
             // until then.
             builder.setView(layout)
             .setTitle(saved_context.getText(R.string.drawontop_dialog_title_txt))
             .setCancelable(false)
             .setPositiveButton(saved_context.getText(R.string.drawontop_dialog_yes_txt), new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                	 final Resources res = getResources();
                	 // Indeterminate progress dialog, dismissed by the handler once saving is
                	 // done.
                	 pdialog = ProgressDialog.show(saved_context, res.getText(R.string.drawontop_toast_progress_title_txt), res.getText(R.string.drawontop_toast_progress_msg_txt), true);
             		 pdialog.show();              
     			    			 new Thread(new Runnable() {
     					      	     	  
                      public void run() {
                     	 // MONTH counts from 0, hence the +1. HOUR_OF_DAY is the 24-hour clock, so
                     	 // morning and afternoon shots get different names.
                     	 Calendar c = Calendar.getInstance();
                     	    int  date = c.get(Calendar.DAY_OF_MONTH);
                            int  month = c.get(Calendar.MONTH) + 1;
                            int  year = c.get(Calendar.YEAR);
                            int  hour = c.get(Calendar.HOUR_OF_DAY);
                            int  minute = c.get(Calendar.MINUTE);
                            int seconds = c.get(Calendar.SECOND); 

                            // Fields are zero-padded to two digits. For example, month 3 and day 7
                            // give "0307", and hour 9, minute 5, second 7 give "-09-05-07".
                            String filepath = "screencapture-" + year +
                            		           String.format("%02d",month)+
                            		           String.format("%02d",date) + "-" +
                            		           String.format("%02d",hour) + "-" +
                            		           String.format("%02d",minute) + "-" +
                            		           String.format("%02d",seconds)+ ".png";
                         
                      	 ((TakeAPhoto)saved_context).saveSnapImage(cropbitmap,filepath);
	                 	 Message msg = new Message();
	                 	 msg.arg1 = 1;
	                 	 // The full path is SAVE_FOLDER joined to the file name, so the media
	                 	 // scanner is given the complete file location.
	                 	 msg.obj = TakeAPhoto.SAVE_FOLDER + filepath;
	                 	 handler.sendMessage(msg);
                	 }
                }).start();
                }
            })
             .setNegativeButton(saved_context.getText(R.string.drawontop_dialog_no_txt), new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                     // Restores the translucent overlay; the cropped bitmaps are dropped unsaved.
                     alpha_scale = MAX_ALPHA;
                     invalidate();
                     dialog.cancel();
                 }
             }) 
             .show();
            break;
        default:
            break;
        	 
        } 
        // Consuming every event keeps the view receiving the rest of each gesture after
        // ACTION_DOWN.
        return true;
   }
    
    public void refreshMedia(String filename) {
    	// Before Froyo, a media-mounted broadcast for the whole external storage triggers a
    	// rescan. Later versions scan only the given file, and skip scanning when filename is
    	// null.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
    		saved_context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        else {
        	if (filename != null) {
        		 Log.i("scanfile", "start scanfile :" + filename);
        		 MediaScannerConnection.OnScanCompletedListener mScanCompletedListener = new MediaScannerConnection.OnScanCompletedListener() {
                     public void onScanCompleted(String path, Uri uri) {
                         Log.i("scanfile", String.format("Scanned path %s -> URI = %s",
                                 path, uri.toString()));
                     }
                 };
                 
                 // The application context is used so the scan does not depend on the activity.
                 MediaScannerConnection.scanFile(saved_context.getApplicationContext(), 
                         new String[] { filename }, null, 
                             mScanCompletedListener);
        
            }
        }	 
    	
    }

}

/*
 * Shows a dialog with record and play buttons that captures microphone audio to a fixed 3GP file
 * and plays it back. The constructor inflates the layout, routes both buttons to onClick and shows
 * the dialog at once. onClick flips a flag per button, swaps its label and disables the other
 * button, then calls the matching start or stop method. Cancelling the dialog stops any recording
 * and playback.
 */
package normerel.p.gadget.slimclock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;

public class SoundRecorder implements View.OnClickListener {

	/**
	 * Recorder and player share this single path, so each new recording overwrites the last one.
	 */
	public static final String OUTPUTFILE = Environment
			.getExternalStorageDirectory().toString() + "/slim_camera/yourvoice.gpp";
	private AlertDialog.Builder builder = null;
	private MediaRecorder recorder = null;
	private MediaPlayer mMediaPlayer = null;


	/**
	 * Set after startRecord even if that failed; the next click then calls stopRecording, which
	 * finds a null recorder and does nothing.
	 */
	private boolean recordnowFlag = false;
	private boolean playsoundFlag = false;

	private Context context = null;
	private String playTxt = null;
	private String stopTxt = null;
	private String recordTxt = null;

	private View layout = null;

	/**
	 * Registered on every recorder; both listeners ignore their callbacks.
	 */
	private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
	    public void onError(MediaRecorder mr, int what, int extra) {
	    }
	};

	private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
		public void onInfo(MediaRecorder mr, int what, int extra) {
		}
	};

	public SoundRecorder(Context con, View view)
	{
		context = con;
		playTxt = context.getText(R.string.record_play_txt).toString();
		stopTxt = context.getText(R.string.record_stop_txt).toString();
		recordTxt = context.getText(R.string.record_record_txt).toString();

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The root passed to inflate is looked up in the view given to the constructor.
		layout = inflater.inflate(R.layout.recorddialog,(ViewGroup)view.findViewById(R.id.recorddialog_layout_root));


		layout.findViewById(R.id.recordbutton).setOnClickListener(this);
		layout.findViewById(R.id.playbutton).setOnClickListener(this);

		builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.question);
		builder.setView(layout)
				.setTitle(context.getText(R.string.record_title_txt))
				.setCancelable(true)
				// Cancel runs for the Exit button and the back key alike, so neither leaves the
				// microphone or the player running.
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						stopRecording();
						if ( playsoundFlag ) stopPlayRecordSound();
					}
				})
				.setNegativeButton(context.getText(R.string.record_exit_txt),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}
				).show();
	}

	public void startRecord() {
	    // Source and format are set before encoder and output file, the order MediaRecorder
	    // requires.
	    recorder = new MediaRecorder();
	    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(OUTPUTFILE);
	    recorder.setOnErrorListener(errorListener);
	    recorder.setOnInfoListener(infoListener);
	    try {
		// Blocks the calling thread, here the click handler, for half a second before preparing.
		Thread.sleep(500);
		recorder.prepare();
		recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the recorder is released and nulled so stopRecording will skip it.
			recorder.release();
			recorder = null;
		}
	}


	public void stopRecording() {
	    if (recorder != null) {
	        // Nulling afterwards makes a second call, such as cancel after pressing stop, a no-op.
	        recorder.stop();
	        recorder.reset();
	        recorder.release();
	        recorder = null;
	    }
	}

	public void playRecordedSound() {
		mMediaPlayer = new MediaPlayer();
		try {
			if ( mMediaPlayer.isPlaying() ) {
				mMediaPlayer.reset();
			}
			mMediaPlayer.setDataSource(OUTPUTFILE);
			mMediaPlayer.prepare();
		} catch (IOException e) {
			// Reached when the file cannot be opened, for example before anything was recorded;
			// the buttons and flag return to the idle state.
			Toast.makeText(context, context.getText(R.string.record_playerror_txt), Toast.LENGTH_LONG).show();
			mMediaPlayer.release();
			((Button) layout.findViewById(R.id.playbutton)).setText(playTxt);
			((Button) layout.findViewById(R.id.recordbutton)).setEnabled(true);
			playsoundFlag = false;
			return;
		}

		mMediaPlayer.start();

		// On natural end the player releases itself and restores the same idle state as the error
		// path.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				((Button) layout.findViewById(R.id.playbutton)).setText(playTxt);
				((Button) layout.findViewById(R.id.recordbutton)).setEnabled(true);
				playsoundFlag = false;
			}
		});

	}

	public void stopPlayRecordSound() {
		if (mMediaPlayer != null) {
			try {
				// Stops only a playing player, then releases it; errors become a toast instead of
				// propagating.
				if ( mMediaPlayer.isPlaying() ) {
					mMediaPlayer.stop();
				}
				mMediaPlayer.release();
			} catch (Exception e) {
				Toast.makeText(context, context.getText(R.string.record_stoperror_txt), Toast.LENGTH_LONG).show();
			}
		}
	}

	public void onClick(View v) {
		switch ( v.getId() )
		{
			case R.id.recordbutton:
			{
				if ( ! recordnowFlag )
				{
					((Button) v).setText(stopTxt);
					((Button) layout.findViewById(R.id.playbutton)).setEnabled(false);
					startRecord();
					recordnowFlag = true;
				}
				else
				{
					((Button) v).setText(recordTxt);
					((Button) layout.findViewById(R.id.playbutton)).setEnabled(true);
					stopRecording();recordnowFlag = false;
				}
			break;
			}
			case R.id.playbutton:
			{
				if ( ! playsoundFlag )
				{
					((Button) v).setText(stopTxt);
					((Button) layout.findViewById(R.id.recordbutton)).setEnabled(false);
					// Set before playback starts so the error and completion paths can clear it.
					playsoundFlag = true;
					playRecordedSound();
				}
				else
				{
					((Button) v).setText(playTxt);
					((Button) layout.findViewById(R.id.recordbutton)).setEnabled(true);
					playsoundFlag = false;
					stopPlayRecordSound();
				}
			break;
			}
		}
	}
}

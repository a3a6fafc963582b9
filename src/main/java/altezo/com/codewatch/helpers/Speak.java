package altezo.com.codewatch.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class Speak {

	private static boolean isTalking = false;
	private Context context;
	private String msg = null;
	private TextToSpeech.OnUtteranceCompletedListener listener;

	/**
	 * One static engine is shared by all instances, and each speak or save call replaces the
	 * reference.
	 */
	private static TextToSpeech ttobj;

	public Speak(Context context) {
		this.context = context;
		msg = null;
		// Set only here; nothing in this class clears it.
		isTalking = true;
	}

	/**
	 * Does nothing when no engine exists.
	 */
	static public void shutUp() {
		if (ttobj != null) {
			ttobj.stop();
			ttobj.shutdown();
			ttobj = null;
		}
	}

	private void setCompletionListener(TextToSpeech tts, final String word,
			final Handler handler) {

		tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
			@Override
			public void onUtteranceCompleted(String utteranceId) {
				// This part of code would run, when your speaking word is
				// finished.
			}
		});
	}

	static public boolean isTalking() {
		return isTalking;
	}

	public void speakText(final String text) {

		// Engine setup is asynchronous. onInit reads the static ttobj, which holds this engine
		// unless another call has replaced it since.
		ttobj = new TextToSpeech(context.getApplicationContext(),
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						if (status == TextToSpeech.SUCCESS) {
							int result = ttobj.setLanguage(Locale.US);
							if (result == TextToSpeech.LANG_MISSING_DATA
									|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
								Log.e("TTS", "This Language is not supported");
								Intent installIntent = new Intent();
								installIntent
										.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
								installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(installIntent);
							} else {
								// Splits on ". " and adds "." back to each piece that lacks one.
								// For example, "Hi. Bye." gives "Hi." and "Bye.".
								String[] sentences = text.split("\\. ");

								
								ttobj.setSpeechRate(1f);
								// A rate of 1 is normal speed; a pitch of 1.1 is slightly above
								// the normal 1.0.
								ttobj.setPitch(1.1f);

								// Only the last sentence has an utterance id, so this runs once,
								// when all is spoken, and releases this engine.
								final TextToSpeech engine = ttobj;
								final HashMap<String, String> lastSentence = new HashMap<String, String>();
								lastSentence.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
								ttobj.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
									@Override
									public void onUtteranceCompleted(String utteranceId) {
									Log.e("TTS","onUtteranceCompleted");
									engine.shutdown();
									}
								});

								for (int i = 0; i < sentences.length; i++) {

									String sentence = sentences[i].endsWith(".") ? sentences[i] : sentences[i] + ".";
									// QUEUE_ADD plays the sentences in order instead of each one
									// cutting off the last.
									ttobj.speak(sentence,TextToSpeech.QUEUE_ADD, i == sentences.length - 1 ? lastSentence : null);
									Log.e("1Talk","sentence = " + sentence);

								}
							}
						} else {
							Log.e("TTS", "Initilization Failed!");
						}
					}
				});

	}
	
	

	public void saveTextAsAudio(final String text, String fileName)	{

		final HashMap<String, String> myHashRender = new HashMap<String, String>();
		// The text itself serves as the utterance id.
		myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
		String exStoragePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		//----Create a path where we will place our file on external
		//----storage.
		File appTmpPath = new File(exStoragePath + "/1Talk/sounds/");
	

		// For example, fileName "hello" is written to <external storage>/1Talk/sounds/hello.wav.
		appTmpPath.mkdirs();
		// File description: This method makes the directory named by this
		// abstract pathname, including any necessary but nonexistent parent
		// directories. Note that if this operation fails it might have
		// succeeded in creating some of the necessary parent directories.

		//----Filename
		String tempFilename = fileName + ".wav";

		//----Temp Destination
		String tempDestFile = appTmpPath.getAbsolutePath() + "/" + tempFilename;

		ttobj = new TextToSpeech(context.getApplicationContext(),
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						if (status == TextToSpeech.SUCCESS) {
							int result = ttobj.setLanguage(Locale.US);
							if (result == TextToSpeech.LANG_MISSING_DATA
									|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
								Log.e("TTS", "This Language is not supported");
								Intent installIntent = new Intent();
								installIntent
										.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
								installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(installIntent);
							} else {

								// Released when the file is written (the text is the utterance id).
								final TextToSpeech engine = ttobj;
								ttobj.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
									@Override
									public void onUtteranceCompleted(String utteranceId) {
										engine.shutdown();
									}
								});
								ttobj.synthesizeToFile(text, myHashRender,
										tempDestFile);
							}
						} else {
							Log.e("TTS", "Initilization Failed!");
						}

					}
				});

	}
	
	


}

package com.jalbevex.texttospeecheng;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import java.io.InputStream;

public class TtsSettingsView extends SurfaceView implements SurfaceHolder.Callback {	
	
	String assemText;
	void decodeTextAsync(final int selectedEncoding, final AppUtils.ItemList encoders, final byte[] contents, final boolean ignoreLineBreak) {
		try{
			// Show progress
			final ProgressDialogHelper m = new ProgressDialogHelper(activity);
			m.showProgress(null, "Please wait...\nIt may take a long time if the file size is large...");
			// Do it in a new thread
			final Thread thread = new Thread() {
				@Override
				public void run() {
					try{
						// index 0 is the default UTF8 entry
						String encoding;
						// Index 0 of encoders holds the inserted "[ default: UTF8 ]" label rather
						// than a charset name, so it must be mapped to "UTF-8" here and must never
						// be passed to decodeString.
						if(selectedEncoding == 0){
							encoding = "UTF-8";
						}
						else{
							 encoding = encoders.getItem(selectedEncoding);
						}
						String decodedText = AppUtils.decodeString(contents, encoding);	
						addAssemblyText(encoding, decodedText, m, ignoreLineBreak);
					}catch(Exception ee){
						ee.printStackTrace();
					}
				}
			};
			thread.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}	
	
	
	
	Bitmap backgroundBitmap;
	Bitmap backgroundBitmap2;
	boolean backgroundSet;
	public int landscapeWidth;
	public int landscapeHeight;
	
	int[] pageIds;
	public int imageIndex;
	ViewFactory viewFactory;
	
	WallpaperItem[] items;
	PageHost.ListPanel background;
	
	SequentialAudioPlayer audioController;
	String[] audioPaths;
	
	MediaPlayer mediaPlayer;
	Typeface typeface;	
	
	AppUtils.PopupDialog assemTextList;
	AlertDialogHelper dialog;
	
	HostActivity host;
	public int screenWidth;
	public int screenHeight;
	public int lineHeight;
	
	void releaseResources2(){
		try{
			// release media player
			if(mediaPlayer != null){
				mediaPlayer.stop();
				mediaPlayer.release();
				// Nulling after stop and release makes a second call skip the player instead of
				// stopping a released one.
				mediaPlayer = null;				
			}
			// release AudioPlayer
			if(audioPaths != null){
				for(int i=0; i<audioPaths.length; i++){
					audioPaths[i] = null;
				}
				audioPaths = null;
				// Players are released only when audioPaths is set. A controller with no paths is
				// left untouched.
				audioController.releasePlayers();
			}
			// release background
			if(backgroundBitmap != null){
				backgroundBitmap = null;
			}
			if(backgroundBitmap2 != null){
				backgroundBitmap2 = null;
			}
			backgroundSet = false;
			pageIds = null;
			items = null;
			landscapeHeight = 0;
			landscapeWidth = 0;
			imageIndex = 0;
		}catch(Exception e){
			e.printStackTrace();
		}
	}	

	void showListMenu(){
		try{
			// The menu is built once. Later calls do nothing while assemTextList is still set.
			if(assemTextList == null){
				assemTextList = new AppUtils.PopupDialog(activity.rootLayout, background, lineHeight, percentOf(screenHeight, 24));
				assemTextList.setAnchor(-1);
				assemTextList.setTextSize(12.0F);
				String[] options = new String[2];
				options[0] = "* List Menu";
				prepareListMenu();
				AppUtils.PopupDialog menu = assemTextList;
				float x = percentOf(screenWidth, 45);
				float sliderValue = activity.speedSlider.getValue();
				// The vertical position adds the current speed slider value to 5 percent of the
				// screen height.
				menu.show(x, percentOf(screenHeight, 5) + sliderValue, options, false, R.drawable.blackboard);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void onTextFileSelected(InputStream[] inputStreams){
		try{
			if(inputStreams != null && inputStreams.length > 0){
				// Read content of the file
				InputStream input = inputStreams[0];
				if(input != null){
					byte[] text = readAllBytes(input);
					if(text != null){
						AlertDialogHelper encodingDialog = new AlertDialogHelper(activity);
						View[] items = new View[5];
						
						// create ui
						items[0] = viewFactory.createTextView("\u2193 Option: Select character encoding method");
						AppUtils.ItemList encoders = AppUtils.createItemList();
						// Inserting the label at 0 shifts every real encoder up by one. List
						// positions, preview rows and the index given to decodeTextAsync all rely
						// on that shared offset.
						encoders.insert(0, "[ default: UTF8 ]");
						AppUtils.ItemList previews = new AppUtils.ItemList();
						// preview only the first bytes with every encoder
						byte[] head = AppUtils.subbytes(text, 0, 30);
						int count = encoders.size();
						for(int which=0; which<count; which++){
							String encoder;
							if(which == 0){
								encoder = "UTF-8";
							}else{
								encoder = encoders.getItem(which);
							}
							String preview = AppUtils.decodeString(head, encoder);
							if(which == 0){
								previews.addItem("[ default: UTF8 ] : " + preview + "...");
							}else{
								previews.addItem(which + ":" + encoder + " : " + preview + "...");
							}
						}
						// shows previews
						AppUtils.PopupDialog popup = new AppUtils.PopupDialog(null, null, percentOf(screenWidth, 70), percentOf(screenHeight, 40));
						items[1] = popup.createListView(0.0F, 0.0F, previews.entries, 0, true);
						CheckBox option = viewFactory.createCheckBox("Apply Ignore Line Break");
						// create button
						AppUtils.ActionButton button = new AppUtils.ActionButton(activity, "Open with\ndefault UTF8");
						button.prepare();
						button.request = new AppUtils.ActionHandler();
						button.request.args = new AppUtils.Bundle2<>();
						button.request.args.put(0, option);
						button.request.args.put(1, encoders);
						button.request.args.put(2, text);
						button.request.args.put(3, encodingDialog);
						button.request.listener = new AppUtils.ClickListener() {
							@Override
							public void onTouchEvent(AppUtils.Bundle2<Object> args) {
								try{
									CheckBox option = (CheckBox)args.get(0);
									AppUtils.ItemList encoders = (AppUtils.ItemList)args.get(1);
									byte[] text = (byte[])args.get(2);
									AlertDialogHelper shownDialog = (AlertDialogHelper)args.get(3);
									if(shownDialog != null){
										shownDialog.release();
									}
									// A missing checkbox counts as unchecked, so line breaks are
									// kept.
									boolean ignoreAll = option != null && option.isChecked();
									assemText = null;
									decodeTextAsync(0, encoders, text, ignoreAll);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						};
						// add all components
						items[2] = button.view;
						items[3] = option;
						items[4] = viewFactory.createTextView("* When applying ignore line breaks\nAny line breaks in the original text are ignored and added to the assem text as one item.\n\n* When no line break is ignored\nThe original text content is added to the assem text as it is.\nIf the original text consists of multiple lines, the assem text is also added as multiple items line by line.");
						// the selected list index arrives as argument 0
						popup.request = new AppUtils.ActionHandler();
						popup.request.args = new AppUtils.Bundle2<>();
						// Slot 0 is left empty because the popup fills it with the chosen row
						// index, so the remaining arguments start at key 1.
						popup.request.args.put(1, encoders);
						popup.request.args.put(2, text);
						popup.request.args.put(3, option);
						popup.request.args.put(4, encodingDialog);
						popup.request.listener = new AppUtils.ClickListener() {
							@Override
							public void onTouchEvent(AppUtils.Bundle2<Object> args) {
								try{
									int which = (Integer)args.get(0);
									AppUtils.ItemList encoders = (AppUtils.ItemList)args.get(1);
									byte[] text = (byte[])args.get(2);
									CheckBox option = (CheckBox)args.get(3);
									AlertDialogHelper shownDialog = (AlertDialogHelper)args.get(4);
									if(shownDialog != null){
										shownDialog.release();
									}
									boolean ignoreAll = option != null && option.isChecked();
									assemText = null;
									decodeTextAsync(which, encoders, text, ignoreAll);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						};
						
						// show dialog
						encodingDialog.showDialog(false, 0, null, "\ub2eb\uae30(close)", null, null, items);
						// Only a fully built dialog returns here. An empty array, a null stream,
						// unreadable bytes or any exception falls through to the "canceled"
						// message below.
						return;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		host.showInfoDialog("canceled: not found text");
	}	
	
	
	TextStore activity;
	
	
	public void onWavFilesSelected(final AppUtils.AudioItem[] audioItems){
		try{
			if(audioItems == null || audioItems.length <= 0){
				host.showMessage("Canceled: WAV file not found");
				return;
			}			
			
			dialog = replaceDialog(dialog);
			View[] items1 = new View[1];
			items1[0] = viewFactory.createTextView("WAV Files are being moved to a new repository. Please wait...\n");
			
			// show progress in before do operation asynchronously
			dialog.showCallback = new AppUtils.ActionHandler();
			dialog.showCallback.args = new AppUtils.Bundle2<>();
			dialog.showCallback.args.put(0, audioItems);
			dialog.showCallback.listener = new AppUtils.ClickListener() {
				@Override
				public void onTouchEvent(AppUtils.Bundle2<Object> args) {
					try{
						AppUtils.AudioItem[] items = (AppUtils.AudioItem[])args.get(0);
						AppUtils.BackgroundTask task = new AppUtils.BackgroundTask();
						task.handler = new AppUtils.ActionHandler();
						task.handler.args = new AppUtils.Bundle2<>();
						task.handler.args.put(0, items);
						task.handler.listener = new AppUtils.ClickListener() {
							@Override
							public void onTouchEvent(AppUtils.Bundle2<Object> args) {
								
								try{
									AppUtils.ItemList result = null;
									AppUtils.AudioItem[] items = (AppUtils.AudioItem[])args.get(0);
									for(int i=0; i<items.length; i++){
										// Null entries, missing streams, unsupported names and
										// non-WAV files are skipped silently. They only matter if
										// nothing at all gets written.
										if(items[i] != null && items[i].stream != null && AppUtils.isSupportedFile(items[i].name)){
											items[i].extension = AppUtils.getFileExtension(items[i].name);
											if(AppUtils.isExtension(items[i].extension, "WAV")){
												byte[] contents = readAllBytes(items[i].stream);												
												if(contents == null){
													continue;
												}
												// The name is made unique for the same TextToWAV/
												// folder that the file is written into.
												String name = uniqueFileName(host.externalDirPath + "TextToWAV/", items[i].name);
												String attr = AppUtils.writeFile(true, contents, host.externalDirPath + "TextToWAV/", name, 0L);												
												if(AppUtils.isSuccess(attr)){
													if(result == null){
														result = new AppUtils.ItemList();
													}
													result.add(name);
												}
											}
										}
									}
									// close dialog
									if(dialog != null){
										dialog.release();
										dialog=null;
									}
									// The voice file list is refreshed only when at least one
									// write succeeded. Otherwise the user is asked to pick WAV
									// files again.
									if(result != null && result.size() > 0){
										refreshVoiceFiles();
										String resultText = result.join();
										host.showInfoDialog("Recovery complete !!\n\n" + resultText);					
									}else{
										// show error
										host.showErrorDialog("Please select WAV files");
									}
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						};
						task.run();
					}catch(Exception e){
						e.printStackTrace();
					}
				}	
			};
			
			dialog.showDialog(false, 0, null, null, null, null, items1);
		}catch(Exception e){
			e.printStackTrace();
			// Any exception while setting up ends with the same message as an empty selection.
			host.showMessage("Canceled: WAV file not found");
		}
	}	

	
	
	
	
	
	public void onFontFileSelected(final AppUtils.AudioItem[] audioItems){
		try{
			// Only the first item is used. Its stream and name must both be present before the
			// extension check below can run.
			if(audioItems == null || audioItems.length <= 0 || audioItems[0] == null || audioItems[0].stream == null || audioItems[0].name == null){
				host.showMessage("Canceled: Font file not found");
				return;
			}
			String extension = AppUtils.getFileExtension(audioItems[0].name);
			if(!AppUtils.isExtension(extension, "ttf") && !AppUtils.isExtension(extension, "otf")){
				host.showErrorDialog("Only font file with a file type of .TTF or .OTF can be selected");
				return;
			}
			// The bytes are read before any dialog appears, so an unreadable stream is reported
			// without a progress dialog to clean up.
			final byte[] contents = readAllBytes(audioItems[0].stream);
			if(contents == null){
				host.showMessage("Canceled: Font file not found");
				return;
			}
			dialog = replaceDialog(dialog);
			View[] items1 = new View[1];
			items1[0] = viewFactory.createTextView("Reading the font file. Please wait...\n");
			
			// show progress in before do operation asynchronously
			dialog.showCallback = new AppUtils.ActionHandler();
			dialog.showCallback.args = new AppUtils.Bundle2<>();
			dialog.showCallback.args.put(0, contents);
			dialog.showCallback.args.put(1, extension);
			dialog.showCallback.args.put(2, audioItems[0].name);
			dialog.showCallback.listener = new AppUtils.ClickListener() {
				@Override
				public void onTouchEvent(AppUtils.Bundle2<Object> args) {
					try{
						AppUtils.BackgroundTask task = new AppUtils.BackgroundTask();
						task.handler = new AppUtils.ActionHandler();
						// The task gets a copy of the arguments, so it does not share the
						// callback's bundle.
						task.handler.args = args.copy();
						task.handler.listener = new AppUtils.ClickListener() {
							@Override
							public void onTouchEvent(AppUtils.Bundle2<Object> args) {
								try{
									byte[] contents2 = (byte[])args.get(0);
									String extension2 = (String)args.get(1);
									String audioItems2 = (String)args.get(2);
									// Every font is written under the same "subtitle." name plus
									// its extension, so a new font of the same type replaces the
									// file of the last one.
									String attr2 = AppUtils.writeFile(true, contents2, host.externalDirPath, "subtitle." + extension2, 0L);
									if(AppUtils.isSuccess(attr2)){
										// The typeface is overwritten even when loading fails, so
										// a rejected font leaves it null instead of keeping the
										// previous one.
										typeface = loadTypeface(host.externalDirPath + "subtitle." + extension2);
										if(typeface != null){
											host.showMessage(audioItems2 + "\nSuccess: Font applied");
										}else{
											host.showErrorDialog("This font is not applicable\n\n" + audioItems2);
										}
									}else{
										host.showErrorDialog(attr2);
									}
								}catch(Exception e){
									e.printStackTrace();
								}
								// This runs after the try block, so the progress dialog closes
								// even when writing or loading throws.
								if(dialog != null){
									dialog.release();
									dialog=null;
								}
							}	
						};
						task.run();
					}catch(Exception e){
						e.printStackTrace();
					}
				}	
			};
			
			dialog.showDialog(false, 0, null, null, null, null, items1);
			
		}catch(Exception e){
			e.printStackTrace();
			host.showMessage("Canceled: Font file not found");
		}
	}		
}

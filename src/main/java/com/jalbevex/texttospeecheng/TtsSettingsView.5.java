package com.jalbevex.texttospeecheng;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class TtsSettingsView extends SurfaceView implements SurfaceHolder.Callback {	
	AppContext host;
	TextStore activity;
	
	PageHost.ListPanel bottomLayer;
	PageHost.ListPanel altDefaultButton;
	PageHost.ListPanel alternateButton;
	PageHost.ListPanel delayButton;
	PageHost.ListPanel textFileButton;
	PageHost.ListPanel background;
	public int lineHeight, screenWidth, screenHeight;	
	public int currentIndex;
	public int itemCount;
	
	AppUtils.PopupDialog leftSprite;
	AppUtils.PopupDialog activeSpeech;		
	AppUtils.PopupDialog oldPanelB;
	AppUtils.PopupDialog assemTextList;
	AppUtils.DelayTime counter;
	String assemText;
	boolean playing;
	
	
	/**
	 * This rebuilds the whole assembly board and can be called again. The previous board is
	 * released first so panels do not pile up. Any exception is printed and swallowed, so a
	 * failure partway through leaves a partly built board.
	 */
	void buildLayout() {
		try {			
			releaseResources2();
			
			if (altDefaultButton != null)
				altDefaultButton.release();
			// The board is full width, 45% of the screen height, and pushed down 53%. With
			// screenHeight 1000 it is 450 tall, its top is at 530, and it ends at 980.
			altDefaultButton = bottomLayer.addButton(R.drawable.board, screenWidth, percentOf(screenHeight, 45));
			altDefaultButton.finishLayout();
			altDefaultButton.setMarginTop(percentOf(screenHeight, 53));
			altDefaultButton.setTouchListener(new AppUtils.ClickListener() {

				// Tapping the board itself closes the open popups and the board. altDefaultButton
				// becomes null here, and the history and load handlers pass it on as it stands.
				public void onTouchEvent(final AppUtils.Bundle2<Object> args) {
					try {						
						if (activeSpeech != null) {
			    			activeSpeech.release();
			    			activeSpeech = null;
			    		}
			    		if (leftSprite != null) {
			    			leftSprite.release();
			    			leftSprite = null;
			    		}
			    		if (oldPanelB != null) {
			    			oldPanelB.release();
			    			oldPanelB = null;
			    		}
			    		if (altDefaultButton != null) {
			    			altDefaultButton.release();
			    			altDefaultButton = null;
			    		}
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}				
			});
			
			PageHost.ListPanel historyButton = altDefaultButton.addButton(R.drawable.input_history, percentOf(screenWidth, 10), percentOf(screenHeight, 10));
			altDefaultButton.addChild(historyButton);
			historyButton.setPosition(percentOf(screenWidth, 3), percentOf(screenHeight, 3));
			historyButton.setStyle(3, Color.WHITE);
			historyButton.label = new AppUtils.ItemList("Played");
			historyButton.label.setItem(1,  "List");			
			historyButton.finishItem();
			
			historyButton.setTouchListener(new AppUtils.ClickListener() {

				public void onTouchEvent(final AppUtils.Bundle2<Object> args) {										
					refreshPlaylist(altDefaultButton);
				}				
			});
			
			PageHost.ListPanel addTextButton = altDefaultButton.addButton(R.drawable.btn_plus, percentOf(screenWidth, 10), percentOf(screenHeight, 10));			
			// Each button is attached to the one created before it, so creation order sets the
			// layout. The first row is history, add, play, erase, load. The second row starts
			// below history with insert delay, then set delay, save, text file, stored wav.
			historyButton.attachChild(addTextButton, true);
			addTextButton.setStyle(3, Color.WHITE);
			addTextButton.label = new AppUtils.ItemList("add text");
			addTextButton.finishItem();
			addTextButton.setTouchListener(new AppUtils.ClickListener() {

				public void onTouchEvent(final AppUtils.Bundle2<Object> args) {
					try {
						final AppUtils.ConfirmDialog confirmAdd = new AppUtils.ConfirmDialog(activity);					
						confirmAdd.okCallback = new AppUtils.Callback() {

							public void onResult(final AppUtils.Bundle2<Object> args) {
								try {
									// The keyboard is hidden on both OK and cancel, because
									// opening the dialog toggles it on.
									activity.hideKeyboard(confirmAdd.input.getText());
									
									final String text = (String)args.get(0);									
									assemTextList.appendText(text, true);
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
							}										
						};
						confirmAdd.cancelCallback = new AppUtils.Callback() {

							public void onResult(final AppUtils.Bundle2<Object> args) {
								try {
									activity.hideKeyboard(confirmAdd.input.getText());
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}										
						};
						confirmAdd.showDialog(false, " ", "Please enter text to add to the list", "add", "cancel");					
						// The keyboard is toggled after the dialog is shown so the input field is
						// there to receive it.
						activity.toggleKeyboard();						
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}				
				}				
			});
			
			// The trailing 2 gives the icon two frames, used as the play/stop toggle.
			alternateButton = altDefaultButton.addButton(R.drawable.btn_playassem, percentOf(screenWidth, 20), percentOf(screenHeight, 10), 2);
			alternateButton.icon.setFrame(0);
			addTextButton.attachChild(alternateButton);
			alternateButton.setStyle(3, Color.WHITE);
			alternateButton.label = new AppUtils.ItemList(" Play");
			alternateButton.finishItem();
			// The rebuilt button always starts at frame 0 ("Play"). Playback still running is
			// stopped so the icon and the engine stay in step.
			if (playing)
				stopPlayback();
			alternateButton.setTouchListener(new AppUtils.ClickListener() {

				public void onTouchEvent(final AppUtils.Bundle2<Object> args) {					
					try {						
						// The icon frame, not the playing flag, decides whether this tap stops
						// playback or opens the menu. Frame 1 means speaking and frame 0 means
						// idle.
						if (alternateButton.icon.frame == 1) {							
							activity.ttsEngine.stop();
							playing = false;
							alternateButton.icon.setFrame(0);
							alternateButton.label.setItem(0, " Play");
							
							// Remember where playback stopped so it can resume later
							if (AppUtils.isEntryValid(assemText) && itemCount > currentIndex) {			    				
			    				final String name = AppUtils.stripExtension(assemText);
			    				AppUtils.writeIndexFile(currentIndex, host.externalDirPath + "TXLs/", name + ".bmk", 0);
			    			}
							
							// This reset has to come after the bookmark write, which reads
							// currentIndex.
							itemCount = currentIndex = 0;							
							new DialogBuilder(host.context).showToastDelayed("Stopped playback");
						}
						else {
							final OptionDialog optionDialog = new OptionDialog(activity);
							View[] buttons = new View[3];
				        	
				        	final AppUtils.ActionButton menuButtonB = new AppUtils.ActionButton(activity, "Slide Mode");
				        	menuButtonB.initialize();
				        	menuButtonB.handler = new AppUtils.ActionHandler();
				        	menuButtonB.handler.args = new AppUtils.Bundle2<Object>();
				        	// The dialog travels in the handler args so each menu entry can close
				        	// it before doing its own work.
				        	menuButtonB.handler.args.put(0,  optionDialog);
				        	menuButtonB.handler.listener = new AppUtils.ClickListener() {

								public void onTouchEvent(final AppUtils.Bundle2<Object> args) {
									try {
										final OptionDialog optionDialog = (OptionDialog)args.get(0);
										if (optionDialog != null)
											optionDialog.release();
										buildMenu(true);
									} 
									catch (Exception ex) {
										ex.printStackTrace();
									}
								}						
				        	};
				        	buttons[0] = menuButtonB.view;
				        	
				        	final AppUtils.ActionButton menuButtonC = new AppUtils.ActionButton(activity, "Reset slide options");
				        	menuButtonC.initialize();
				        	menuButtonC.handler = new AppUtils.ActionHandler();
				        	menuButtonC.handler.args = new AppUtils.Bundle2<Object>();
				        	menuButtonC.handler.args.put(0,  optionDialog);
				        	menuButtonC.handler.listener = new AppUtils.ClickListener() {

								public void onTouchEvent(final AppUtils.Bundle2<Object> args) {
									try {
										final OptionDialog optionDialog = (OptionDialog)args.get(0);
										if (optionDialog != null)
											optionDialog.release();
										resetSlideOptions();
										host.showMessage("Success: initialized");
									} 
									catch (Exception ex) {
										ex.printStackTrace();
									}
								}						
				        	};
				        	buttons[1] = menuButtonC.view;
				        	
				        	final AppUtils.ActionButton menuButtonA = new AppUtils.ActionButton(activity, "Play");
				        	menuButtonA.initialize();
				        	menuButtonA.handler = new AppUtils.ActionHandler();
				        	menuButtonA.handler.args = new AppUtils.Bundle2<Object>();
				        	menuButtonA.handler.args.put(0,  optionDialog);
				        	menuButtonA.handler.listener = new AppUtils.ClickListener() {

								public void onTouchEvent(final AppUtils.Bundle2<Object> args) {
									try {
										final OptionDialog optionDialog = (OptionDialog)args.get(0);
										if (optionDialog != null)
											optionDialog.release();
										startPlayback(0);
									} 
									catch (Exception ex) {
										ex.printStackTrace();
									}
								}						
				        	};
				        	buttons[2] = menuButtonA.view;
				        	
				        	// The entries appear in array order: Slide Mode, Reset, Play.
				        	optionDialog.showDialog(false, 0, null, "close", null, null, buttons);
						}
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}				
			});
						
			PageHost.ListPanel eraseButton = altDefaultButton.addButton(R.drawable.eraser, percentOf(screenWidth, 10), percentOf(screenHeight, 10));
			alternateButton.attachChild(eraseButton);
			eraseButton.setStyle(3, Color.WHITE);
			eraseButton.label = new AppUtils.ItemList("delete all");
			eraseButton.label.setItem(1, "assemed text");
			eraseButton.finishItem();
			eraseButton.setTouchListener(new AppUtils.ClickListener() {

				public void onTouchEvent(final AppUtils.Bundle2<Object> args) {
					try {
						DialogBuilder dialog = new DialogBuilder(host.context);
						dialog.positiveCallback = new MenuAction();
						dialog.positiveCallback.noArgListener = new MenuAction.ActionListener() {

							public void onEvent() {
								try {									
									// "Delete all" replaces the list with a new empty popup
									// instead of clearing items from the old one.
									if (assemTextList != null) {
										assemTextList.release();
										assemTextList = null;
									}
									if (assemTextList == null) {
										assemTextList = new AppUtils.PopupDialog(activity.rootLayout, background,
												lineHeight, percentOf(screenHeight, 24));
										assemTextList.setTextColor(Color.WHITE);
										assemTextList.setFontSize(12);
										showListMenu2();
										
										final String[] textItems = { "* List Menu"};
										assemTextList.showMenu(percentOf(screenWidth, 45),
												percentOf(screenHeight, 5)+activity.speedSlider.getValue(), textItems, false, R.drawable.blackboard);
										// Dropping the file name means a later stop writes no
										// bookmark for the discarded text.
										assemText = null;
										new DialogBuilder(host.context).showToastDelayed("SUCCESS: cleaned assem text");
									}
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
							}						
						};
						dialog.showDelayedDialog(" ", "Are you sure you want to delete all assemed text?", "Delete", "close");
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}				
			});
			
			PageHost.ListPanel loadButton = altDefaultButton.addButton(R.drawable.load_txl, historyButton.getX(), historyButton.getY());
			eraseButton.attachChild(loadButton);			
			loadButton.setPosition(percentOf(screenWidth, 5), 0);
			loadButton.setStyle(3, Color.WHITE);
			loadButton.label = new AppUtils.ItemList("Load");
			loadButton.label.setItem(1, "TXT or TXL");
			loadButton.finishItem();
			loadButton.setTouchListener(new AppUtils.ClickListener() {

				public void onTouchEvent(final AppUtils.Bundle2<Object> args) {
					try {						
						reloadFileList(altDefaultButton);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}				
			});
			
			
			PageHost.ListPanel delayInsertButton = altDefaultButton.addButton(R.drawable.input_delay, percentOf(screenWidth, 10), percentOf(screenHeight, 10));
			// This starts the second row under the history button rather than continuing the first
			// row.
			historyButton.attachBelow(delayInsertButton);
			delayInsertButton.setPosition(0, percentOf(screenHeight, 4));
			delayInsertButton.setStyle(3, Color.WHITE);
			delayInsertButton.label = new AppUtils.ItemList("insert");
			delayInsertButton.label.setItem(1, "delay time");
			delayInsertButton.finishItem();
			delayInsertButton.setTouchListener(new AppUtils.ClickListener() {

				public void onTouchEvent(final AppUtils.Bundle2<Object> args) {
					try {						
						// No delay has been set yet, so a one-second tag is inserted. counter is
						// created only by the set-delay dialog.
						if (counter == null) {
							assemTextList.appendText("<delay time=1second>", true);
						}
						else {
							assemTextList.appendText("<delay time=" + counter.getValue() + ">", true);
						}	
						new DialogBuilder(host.context).showToastDelayed("inserted delay time");
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}				
			});
			
			delayButton = altDefaultButton.addButton(R.drawable.delay_time, delayInsertButton.getX(), delayInsertButton.getY());
			delayInsertButton.attachChild(delayButton);
			delayButton.setStyle(3, Color.WHITE);
			delayButton.label = new AppUtils.ItemList("Set");
			delayButton.label.setItem(1, "delay time");
			if (counter != null)
				delayButton.label.setItem(2, counter.getValue());
			delayButton.finishItem();
			delayButton.setTouchListener(new AppUtils.ClickListener() {

				public void onTouchEvent(final AppUtils.Bundle2<Object> args) {
					try {
						AppUtils.ConfirmDialog confirm = new AppUtils.ConfirmDialog(host.context);
						confirm.okCallback = new AppUtils.Callback() {

							public void onResult(final AppUtils.Bundle2<Object> args) {
								try {
									final String input = (String)args.get(0);
									
									// counter is created on the first entry. validate returns null
									// on success and an error message otherwise.
									if (counter == null)
										counter = new AppUtils.DelayTime();
									
									final String message = counter.validate(input);
									if (message != null) {										
										new DialogBuilder(host.context).showDelayedDialog(true, "Error", message, "confirm");
									}
									else {
										final DialogBuilder dialog = new DialogBuilder(host.context);
										dialog.positiveCallback = new MenuAction();
										dialog.positiveCallback.noArgListener = new MenuAction.ActionListener() {

											public void onEvent() {
												try {													
													// The confirmation repeats counter.getValue() rather
													// than the raw input, so the user sees the value as
													// held after validate.
													final String value = counter.getValue();
													// Label slot 2 holds the current delay, the same
													// slot filled when the board is built.
													delayButton.label.setItem(2, value);
													new DialogBuilder(host.context).showToastDelayed("Delay time is set to " +
															counter.getValue());													
												}
												catch (Exception ex) {
													ex.printStackTrace();
												}
											}											
										};										
										if (AppUtils.isSameDelay(input, counter.getValue()))
											dialog.showDelayedDialog(" ", "Delay time entered is " + counter.getValue() + ".\nIs that correct?", "correct", "cancel");
										else
											dialog.showDelayedDialog(" ", "Delay time entered is " + counter.getValue() + ".\nIs that correct?", "correct", "cancel");
									}
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
							}							
						};
						confirm.showDialog("Set delay time", "Set a delay to insert a delay in the middle of spoken text.\n"
								+ "Just enter your usual time units (e.g. 3minutes, 10seconds, 500milliseconds (= 0.5second) ... etc.)\nEnter the delay time to set", "Set", "cancel");
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}				
			});
			
			PageHost.ListPanel saveButton = altDefaultButton.addButton(R.drawable.save_assem, percentOf(screenWidth, 10), percentOf(screenHeight, 10));
			delayButton.attachChild(saveButton);
			saveButton.setStyle(3, Color.WHITE);
			saveButton.label = new AppUtils.ItemList("Save");
			saveButton.label.setItem(1, "assemed text");
			saveButton.finishItem();
			saveButton.setTouchListener(new AppUtils.ClickListener() {

				public void onTouchEvent(final AppUtils.Bundle2<Object> args) {
					try {
						// With no list there is nothing to save, and the tap does nothing.
						if (assemTextList != null) {
							AppUtils.ConfirmDialog confirm = new AppUtils.ConfirmDialog(host.context);
							confirm.okCallback = new AppUtils.Callback() {

								public void onResult(final AppUtils.Bundle2<Object> args) {
									try {
										String fileName = (String)args.get(0);
										// A blank name falls back to the default name, and ".TXT"
										// is always appended. For example, "notes" becomes
										// TXLs/notes.TXT under the external directory.
										fileName = (AppUtils.isBlank(fileName) ? AppUtils.defaultFileName(): fileName) + ".TXT";
										final String folder = host.externalDirPath + "TXLs/";
										if (AppUtils.fileExists(folder + fileName)) {
											final OptionDialog optionDialog = new OptionDialog(activity);											
											optionDialog.positiveCallback = new AppUtils.ActionHandler();
											optionDialog.positiveCallback.args = new AppUtils.Bundle2<Object>();
											// folder and fileName are added in this order and read
											// back as get(0) and get(1).
											optionDialog.positiveCallback.args.add(folder);
											optionDialog.positiveCallback.args.add(fileName);
											optionDialog.positiveCallback.listener = new AppUtils.ClickListener() {

												public void onTouchEvent(final AppUtils.Bundle2<Object> args) {
													try {														
														String folder = (String)args.get(0);
														String fileName = (String)args.get(1);
														
														// Overwrite deletes the old file before saving.
														// Existence is checked again because the file may
														// have gone while the dialog was open.
														if (AppUtils.fileExists(folder + fileName))
															AppUtils.deleteFile(folder + fileName);														
														
														saveToFile(folder, fileName);
													}
													catch (Exception ex) {
														ex.printStackTrace();
													}
												}												
											};
											optionDialog.negativeCallback = new AppUtils.ActionHandler();
											optionDialog.negativeCallback.args = new AppUtils.Bundle2<Object>();
											optionDialog.negativeCallback.args.add(folder);
											optionDialog.negativeCallback.args.add(fileName);
											optionDialog.negativeCallback.listener = new AppUtils.ClickListener() {

												// "Add" leaves the existing file in place and calls
												// saveToFile directly.
												public void onTouchEvent(final AppUtils.Bundle2<Object> args) {
													try {														
														String folder = (String)args.get(0);
														String fileName = (String)args.get(1);																							
														
														saveToFile(folder, fileName);
													}
													catch (Exception ex) {
														ex.printStackTrace();
													}
												}												
											};
											optionDialog.showDialog(false, " ", "The same file already exists\nPlease choose an option\n\n"
													+ "* Overwrite: Delete existing file and save new\n* Add: Add to existing file", "overwrite", "add", "cancel");
										}
										else
											saveToFile(folder, fileName);										
									}
									catch (Exception ex) {
										ex.printStackTrace();
									}
								}								
							};
							confirm.showDialog(" ", "Please enter a file name to save\n(If nothing is entered, set the current time to the file name)", "save", "cancel");
						}
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}				
			});
			
			textFileButton = altDefaultButton.addButton(R.drawable.docu_txt, percentOf(screenWidth, 10), percentOf(screenHeight, 10));
			saveButton.attachChild(textFileButton);
			textFileButton.setPosition(percentOf(screenWidth, 5), 0);
			textFileButton.setStyle(3, Color.WHITE);
			textFileButton.label = new AppUtils.ItemList("Load");
			textFileButton.label.setItem(1, "Text File");
			textFileButton.finishItem();			
			textFileButton.setTouchListener(new AppUtils.ClickListener() {
				public void onTouchEvent(final AppUtils.Bundle2<Object> args) {
					try {
						// activity may be null here, and the tap is then ignored.
						if (activity != null)
							activity.pickTextFile(false);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}				
			});
			
			PageHost.ListPanel playWavButton = altDefaultButton.addButton(R.drawable.loadwav, historyButton.getX(), historyButton.getY());
			textFileButton.attachChild(playWavButton);
			playWavButton.setStyle(3, Color.WHITE);
			playWavButton.label = new AppUtils.ItemList("Play stored wav");
			playWavButton.finishItem();			
			playWavButton.setTouchListener(new AppUtils.ClickListener() {

				public void onTouchEvent(final AppUtils.Bundle2<Object> args) {
					try {
						refreshVoiceFiles();
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}				
			});
			
			// Runs only after every button has been attached.
			reorderSecondary();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

package com.jalbevex.texttospeecheng;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class TtsSettingsView extends SurfaceView implements SurfaceHolder.Callback {

	AppContext host;
	TextStore activity;
	ViewFactory viewFactory;

	public int screenWidth;
	public int screenHeight;

	PageHost.ListPanel altDefaultButton;

	AppUtils.PopupDialog leftSprite;
	AppUtils.PopupDialog assemTextList;

	String assemText;

	AppUtils.PopupDialog oldPanelB;

	OptionMenuDialog menuDialog;

	// Shows the popup list of saved TXL/TXT files. Picking a file offers loading it as assem text,
	// renaming or deleting it; the first entry opens the storage menu.
	void reloadFileList(final PageHost.ListPanel listPanel) {
		// Failures here and in every nested callback are only printed, so an error leaves the
		// dialogs in whatever state they reached.
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// A popup left from an earlier call is released before a new one is built.
						// This lets the delete and rename paths call reloadFileList without
						// stacking popups.
						if (leftSprite != null) {
							leftSprite.release();
							leftSprite = null;
						}

						String dir = host.externalDirPath + "TXLs/";
						String[] names = AppUtils.listFiles(dir);

						AppUtils.ItemList files = new AppUtils.ItemList(names);
						AppUtils.ItemList items = new AppUtils.ItemList(" [ Menu ]");

						int k = 0;
						int len = files.size();
						for (k = 0; k < len; k++) {
							String s = files.get(k);
							if (AppUtils.isSupportedFile(s)) {
								String ext = AppUtils.getExtension(s);
								boolean exist = ((AppUtils.isExtension(ext, "TXL")) || (AppUtils.isExtension(ext, "TXT")));
								if (exist) {
									items.add(s);
								}
							}
						}

						// Array copy of the rows for the click listener. Its index 0 is the menu
						// entry, matching the row positions.
						final String[] menuFiles = items.toArray();

						if (AppUtils.isEmpty(items.join())) {
							host.showMessage("Canceled: No assembly text file saved");
							return;
						}

						leftSprite = new AppUtils.PopupDialog(activity.rootLayout, listPanel, percentOf(screenWidth, 80), percentOf(screenHeight, 40));
						leftSprite.handler = new AppUtils.ActionHandler();
						leftSprite.handler.listener = new AppUtils.ClickListener() {
							@Override
							public void onTouchEvent(AppUtils.Bundle2<Object> args) {
								try {
									final int index = (Integer)args.get(0);
									// Row 0 is the " [ Menu ]" entry, so file rows start at 1 and
									// index straight into menuFiles, which was built from the same
									// list.
									if (index >= 1) {
										final String fileName = menuFiles[index];
										final String ext = AppUtils.getExtension(fileName);
										OptionDialog dlg = new OptionDialog(host.context);
										// The positive action loads the file as assem text, the
										// negative one asks to confirm deletion, and the neutral
										// one renames.
										dlg.positiveCallback = new MenuAction();
										dlg.positiveCallback.resultListener = new MenuAction.ResultListener() {
											@Override
											public void onEvent(AppUtils.Bundle2<Object> args) {
												try {
													// The file popup is closed before the progress
													// dialog appears and is not reopened after loading.
													if (leftSprite != null) {
														leftSprite.release();
														leftSprite = null;
													}

													ProgressDialogHelper progressDlg = new ProgressDialogHelper(activity);
													progressDlg.showProgress(null, "Please wait...\nit may take a long time if the file size is large...");

													// The load runs 500 ms later, after the progress
													// dialog has been shown. The progress dialog goes
													// along in the bundle so the later callbacks can
													// dismiss it.
													DelayedDispatcher dispatcher = new DelayedDispatcher();
													dispatcher.pending = new AppUtils.Bundle2<Object>();
													dispatcher.pending.put(0, progressDlg);
													dispatcher.consumer = new AppUtils.Callback() {
														@Override
														public void onResult(AppUtils.Bundle2<Object> args) {
															try {
																ProgressDialogHelper progressDlg = (ProgressDialogHelper)args.get(0);

																// File reading happens in this task. List and
																// message updates are posted back with
																// runOnUiThread.
																AppUtils.BackgroundTask task = new AppUtils.BackgroundTask();
																task.handler = new AppUtils.ActionHandler();
																task.handler.args = new AppUtils.Bundle2<Object>();
																task.handler.args.put(0, progressDlg);
																task.handler.listener = new AppUtils.ClickListener() {
																	@Override
																	public void onTouchEvent(AppUtils.Bundle2<Object> args) {
																		try {
																			final ProgressDialogHelper progressDlg = (ProgressDialogHelper)args.get(0);
																			String dir = host.externalDirPath + "TXLs/";
																			if (AppUtils.isExtension(ext, "TXL")) {
																				FileStore storeInfo = new FileStore(dir, fileName);
																				final AppUtils.ItemList items = storeInfo.getAllStrings();

																				if (items != null) {
																					activity.runOnUiThread(new Runnable() {
																						@Override
																						public void run() {
																							try {
																								int len = items.size();
																								// showListMenu may leave assemTextList null, so it
																								// is checked again before use.
																								if (assemTextList == null) showListMenu();
																								if (assemTextList != null) {
																									// With fewer than two entries the list held at most
																									// one text, so assemText takes this file's name.
																									if (assemTextList.getCount() < 2) assemText = fileName;

																									int nc = 0;
																									int k = 0;
																									for (k = 0; k < len; k++) {
																										String s = items.get(k);
																										// Only lines passing isSupportedFile are added, and
																										// nc counts just those. A file whose lines all fail
																										// this check still reports "Added 0 items".
																										if (AppUtils.isSupportedFile(s)) {
																											assemTextList.addItem(s, false);
																											nc++;
																										}
																									}

																									host.showMessage("Success: Added " + nc + " items");
																								}

																								progressDlg.dismissProgress();
																							}
																							catch (Exception e) {
																								e.printStackTrace();
																							}
																						}
																					});
																				}
																				else {
																					// With no strings read, the progress dialog is
																					// dismissed and no message is shown.
																					progressDlg.dismissProgress();
																				}
																			}
																			else if (AppUtils.isExtension(ext, "TXT")) {
																				String s = null;
																				byte[] utf8Bytes = AppUtils.readFileBytes(dir + fileName, 0, 0);
																				s = AppUtils.decodeText(utf8Bytes);

																				final String text = s;
																				activity.runOnUiThread(new Runnable() {
																					@Override
																					public void run() {
																						try {
																							if (assemTextList == null) showListMenu();
																							if (assemTextList != null) {
																								// With two or more entries the text is appended with
																								// the true flag. Otherwise the file's name becomes
																								// assemText and the new entry is selected.
																								if (assemTextList.getCount() > 1) {
																									assemTextList.addItem(text, true);
																								}
																								else {
																									assemText = fileName;
																									assemTextList.addItem(text, false);
																									assemTextList.selectIndex(0);
																								}

																								host.showMessage("Success: item added");
																							}

																							progressDlg.dismissProgress();
																						}
																						catch (Exception e) {
																							e.printStackTrace();
																						}
																					}
																				});
																			}
																		}
																		catch (Exception e) {
																			e.printStackTrace();
																		}
																	}
																};

																task.run();
															}
															catch (Exception e) {
																e.printStackTrace();
															}
														}
													};

													dispatcher.run(500L);
												}
												catch (Exception e) {
													e.printStackTrace();
												}
											}
										};

										dlg.negativeCallback = new MenuAction();
										dlg.negativeCallback.noArgListener = new MenuAction.NoArgListener() {
											@Override
											public void onEvent() {
												try {
													OptionDialog dlg = new OptionDialog(host.context);
													dlg.positiveCallback = new MenuAction();
													dlg.positiveCallback.noArgListener = new MenuAction.NoArgListener() {
														@Override
														public void onEvent() {
															try {
																String dir = host.externalDirPath + "TXLs/";
																// The companion .bmk with the same base name is
																// removed only after the main file was deleted. It
																// is never listed here, since only TXL and TXT pass
																// the filter.
																if (AppUtils.deleteFile(dir + fileName)) {
																	if (leftSprite != null) {
																		leftSprite.release();
																		leftSprite = null;
																	}

																	reloadFileList(listPanel);

																	new OptionDialog(host.context).showToastDelayed("Successful deletion of files!");
																	
																	String baseFileName = AppUtils.getBaseName(fileName);
																	if (AppUtils.fileExists(dir + baseFileName + ".bmk")) {
																		AppUtils.deleteFile(dir + baseFileName + ".bmk");
																	}
																}
																else {
																	new OptionDialog(host.context).showToastDelayed("Failed: File deletion failed due to unknown error");
																}
															}
															catch (Exception e) {
																e.printStackTrace();
															}
														}
													};

													dlg.showDelayedDialog("TXL file deletion", "Delete " + fileName + " file?", "delete", "cancel");
												}
												catch (Exception e) {
													e.printStackTrace();
												}
											}
										};

										dlg.neutralCallback = new MenuAction();
										dlg.neutralCallback.noArgListener = new MenuAction.NoArgListener() {
											@Override
											public void onEvent() {
												try {
													AppUtils.ConfirmDialog dlg = new AppUtils.ConfirmDialog(host.context);
													dlg.callback = new AppUtils.Callback() {
														@Override
														public void onResult(AppUtils.Bundle2<Object> args) {
															try {
																String newName = (String)args.get(0);
																String ext = AppUtils.getExtension(fileName);
																// The original extension is always kept. An empty
																// name becomes the current-time name, and "notes"
																// for "a.TXL" becomes "notes.TXL".
																if (AppUtils.isEmpty(newName)) {
																	newName = AppUtils.currentTimeName() + "." + ext;
																}
																else {
																	newName = newName + "." + ext;
																}

																String dir = host.externalDirPath + "TXLs/";
																String result = AppUtils.renameFile(dir + fileName, dir + newName);
																if (AppUtils.isSuccess(result)) {
																	String baseFileName = AppUtils.getBaseName(fileName);
																	if (AppUtils.fileExists(dir + baseFileName + ".bmk")) {
																		String newBaseFileName = AppUtils.getBaseName(newName);
																		// The .bmk is renamed to the new base name so it
																		// stays paired with its file. Its result is not
																		// checked.
																		AppUtils.renameFile(dir + baseFileName + ".bmk", dir + newBaseFileName + ".bmk", false);
																	}
																	
																	OptionDialog dlg2 = new OptionDialog(host.context);
																	dlg2.showToastDelayed("Succss: \"" + newName + "\" File name changed");
																	reloadFileList(listPanel);
																}
																else {
																	// On a failed rename the list is left as it was and
																	// the result text is shown.
																	AppUtils.showError(result);
																}
															}
															catch (Exception e) {
																AppUtils.showError(e.getMessage());

																e.printStackTrace();
															}
														}
													};
													dlg.showDialog("Rename file",
															"*Selected file:\n\n" + fileName +
																	"\n\n*Please enter a new file name to set\n(If nothing is entered, the file name will be changed to the current time)",
															"save", "cancel");
												}
												catch (Exception e) {
													e.printStackTrace();
												}
											}
										};

										dlg.showDelayedDialog(false, " ", "Selected file:\n\n" + fileName, "to assem", "rename", "delete");
									}
									else {
										// replaceDialog takes the previous menu dialog and returns
										// the one used below.
										menuDialog = replaceDialog(menuDialog);

										View[] children = new View[3];
										AppUtils.ActionButton b = new AppUtils.ActionButton(activity, "open TXT storage");
										b.setup();
										b.handler = new AppUtils.ActionHandler();
										b.handler.listener = new AppUtils.ClickListener() {
											@Override
											public void onTouchEvent(AppUtils.Bundle2<Object> args) {
												try {
													FileBrowser2 browser = new FileBrowser2(activity);
													boolean closeBrowserAfterFileSelected = false;
													boolean showPopupMenu = true;
													browser.browseDirectory(host.externalDirPath + "TXLs/", closeBrowserAfterFileSelected, showPopupMenu);
												}
												catch (Exception e) {
													e.printStackTrace();
												}
											}
										};
										children[0] = b.view;

										b = new AppUtils.ActionButton(activity, "Restore TXL files");
										b.setup();
										b.handler = new AppUtils.ActionHandler();
										b.handler.listener = new AppUtils.ClickListener() {
											@Override
											public void onTouchEvent(AppUtils.Bundle2<Object> args) {
												try {
													activity.pickAnyFileMulti(true);
													host.showMessage("Please select TXL files");
												}
												catch (Exception e) {
													e.printStackTrace();
												}
											}
										};
										children[1] = b.view;

										View msg = viewFactory.createTextView("* Only for users prior to app version 1.35\n" +
												"Reasons why previously saved files are not visible:\n" +
												"Due to change the Android storage policy, the storage location was unavoidably changed.\n" +
												"The previously saved TXL files are saved in the default storage:/acmeapps/TTS/.\n" +
												"To restore previously saved TXL files to this location, click the \"Restore TXL File\" button, " +
												"move to the folder where TXL files are saved, and select all TXL files to restore.\n" +
												"Assem text that is newly saved in the future is automatically registered here as a .TXT file instead of a .TXL.\n" +
												"Both .TXL and .TXT files can be read here and applied as assem text.");
										children[2] = msg;

										menuDialog.showDialog(false, 0, "menu", "close", null, null, children);
									}
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}
						};

						// -1 leaves no row preselected.
						leftSprite.setSelectedIndex(-1);
						// The popup sits at 5% of the width across and just below
						// altDefaultButton, with a 1% screen-height gap.
						leftSprite.show(percentOf(screenWidth, 5), altDefaultButton.getHeight() + percentOf(screenHeight, 1), items.entries,
								true, R.drawable.redvelvet);

						// Any open oldPanelB is released once the file list is shown.
						if (oldPanelB != null) {
							oldPanelB.release();
							oldPanelB = null;
						}

						reorderSecondary();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

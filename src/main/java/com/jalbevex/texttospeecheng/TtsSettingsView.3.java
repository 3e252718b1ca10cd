package com.jalbevex.texttospeecheng;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;

public class TtsSettingsView extends SurfaceView implements SurfaceHolder.Callback 
{
	AppContext host;
	TextStore activity;
	ViewFactory viewFactory;
	SequentialAudioPlayer audioController;
	OptionDialog dialog;
	PageHost.ListPanel altDefaultButton;
	MediaPlayer mediaPlayer;
	String[] audioPaths;
	float musicVolume;
	
	
	OptionDialog replaceDialog(OptionDialog dlg)
	{
		try
		{
			// A failed release is only logged; a new dialog is returned either way.
			if (dlg != null) dlg.release();
		}catch(Exception ex) { ex.printStackTrace(); }
		
		return new OptionDialog(activity);
	}
	
	boolean isEmpty(String[] arr)
	{
		if (arr == null) return true;
		try
		{
			if (arr.length < 1) return true;
			else return false;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return true;
	}
	
	boolean isEmpty(int[] arr)
	{
		if (arr == null) return true;
		try
		{
			if (arr.length < 1) return true;
			else return false;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return true;
	}
	
	boolean isNotEmpty(int[] arr)
	{
		boolean res = isEmpty(arr);
		return !res;
	}
	
	boolean isNotEmpty(String[] arr)
	{
		boolean res = isEmpty(arr);
		return !res;
	}
	
	/*
	상위 폴더 경로를 돌려줌(마지막 '/' 포함)
	*/
	String parentPath(String a)
	{
		try
		{
			if (AppUtils.isNotEmpty(a))
			{
				int count = a.length();
				int n = -1;
				
				if (count > 0) 
				{
					count--; //경로 마지막 글자
					
					// A trailing '/' is skipped so the last folder itself is dropped: "/a/b/c/"
					// and "/a/b/c" both give "/a/b/".
					if (a.charAt(count) == '/') count--;//이전 글자
					
					for(int i=count; i>=0; i--)
					{
						if (a.charAt(i) == '/')
						{
							n = i;
							break;
						}
					}
					
					if (n >= 0)
					{
						StringBuilder sb = new StringBuilder();
						for(int i=0; i<=n; i++) sb.append(a.charAt(i));
						return sb.toString();
					}
				}
			}
		}
		catch(Exception ex) { ex.printStackTrace(); } 
		
		// Also reached for null or empty input and on any failure, so callers must check before
		// appending a file name.
		return null;//파일명만 가지고 있는 경우
	}
	/*
	내부 설정 파일을 복구함(파일명: history.dat, locale.dat, pitch.dat, speed.dat, spk.dat, walp.dat)
	하나 이상의 파일이 복사된 경우 recovered.dat 파일을 생성함
	*/
	void recoverSettings()
	{
		try
		{
			if (AppUtils.isFile(host.externalDirPath + "recovered.dat"))
			{
				String oldPath = parentPath(host.externalDirPath);
				boolean b = false;
				
				if (AppUtils.isNotEmpty(oldPath))
				{
					// b starts false, so the first file only sets it; each later line keeps it
					// true once any copy has succeeded.
					b = AppUtils.fileExists(oldPath + "history.dat")? AppUtils.isPresent(AppUtils.copyFile(oldPath + "history.dat", host.externalDirPath, "history.dat")) : false;
					// The copy call sits left of "|| b" so it still runs once b is true; putting b
					// first would short-circuit and skip every file after the first successful
					// copy.
					b = AppUtils.fileExists(oldPath + "locale.dat")? AppUtils.isPresent(AppUtils.copyFile(oldPath + "locale.dat", host.externalDirPath, "locale.dat")) || b : b;
					b = AppUtils.fileExists(oldPath + "pitch.dat")? AppUtils.isPresent(AppUtils.copyFile(oldPath + "pitch.dat", host.externalDirPath, "pitch.dat")) || b : b;
					b = AppUtils.fileExists(oldPath + "speed.dat")? AppUtils.isPresent(AppUtils.copyFile(oldPath + "speed.dat", host.externalDirPath, "speed.dat")) || b : b;
					b = AppUtils.fileExists(oldPath + "spk.dat")? AppUtils.isPresent(AppUtils.copyFile(oldPath + "spk.dat", host.externalDirPath, "spk.dat")) || b : b;
					b = AppUtils.fileExists(oldPath + "walp.dat")? AppUtils.isPresent(AppUtils.copyFile(oldPath + "walp.dat", host.externalDirPath, "walp.dat")) || b : b;
					
					if (b) 
					{
						//복구 파일 저장
						AppUtils.writeByte((byte)1, host.externalDirPath, "recovered.dat", 0);
					}
				}
			}
		}
		catch(Exception ex) { ex.printStackTrace(); }
	}
	
	private String lastPathSegment(String name)
	{
		int n = name.lastIndexOf('/');
		// "x/y/z.txl" gives "z.txl"; a name ending in '/' gives an empty string.
		return (n >= 0) ? name.substring(n + 1) : name;
	}
	
	/**
	 * Returns null for a null stream or any read failure, never a partial array.
	 */
	byte[] readAllBytes(InputStream in)
	{
		if (in != null)
		{
			try
			{
				ByteArrayOutputStream baout = new ByteArrayOutputStream();
				int n = 0;
				byte[] buf = new byte[1024];
				
				// Reads in 1 KB chunks until read returns -1; the stream is left open for the
				// caller.
				while ((n = in.read(buf)) > -1)
				{
					baout.write(buf, 0, n);
				}
				
				baout.flush();
				buf = baout.toByteArray();
				return buf;
			}
			catch(Exception ex) { ex.printStackTrace(); }
		}
		
		return null;
	}
	
	
	public void importAudioFiles(AppUtils.AudioItem[] files)
	{
		try
		{
			if ((files != null) && (files.length > 0))
			{
				dialog = replaceDialog(dialog);
				
				View[] views = new View[]{
					viewFactory.createTextView("Reading the audio file. Please wait...\n")
				};
				
				dialog.showCallback = new AppUtils.ActionHandler();
				dialog.showCallback.args = new AppUtils.Bundle2<>();
				dialog.showCallback.args.put(0, files);
				
				// The import work starts once the progress dialog is shown and runs through
				// BackgroundTask.
				dialog.showCallback.listener = new AppUtils.ClickListener() {
						@Override
						public void onTouchEvent(AppUtils.Bundle2<Object> args) 
						{
							try
							{
								AppUtils.BackgroundTask task = new AppUtils.BackgroundTask();
								
								task.action = new AppUtils.ActionHandler();
								// The files array travels to the task in a copy of the
								// show-callback args, at index 0.
								task.action.args = args.copy();
								
								task.action.listener = new AppUtils.ClickListener() {
									@Override
									public void onTouchEvent(AppUtils.Bundle2<Object> args) 
									{
										try
										{
											AppUtils.AudioItem[] items = (AppUtils.AudioItem[])args.get(0);
											
											if (items != null)
											{
												// audioPaths is replaced only for two or more items;
												// a single item keeps the old array and is handled
												// through its fixed path below.
												if (items.length > 1) audioPaths = new String[items.length];
												
												for(int i=0; i<items.length; i++)
												{
													if (items[i] != null)
													{
														if (items[i].stream != null && items[i].name != null)
														{
															items[i].extension = AppUtils.extensionOf(lastPathSegment(items[i].name));
															
															byte[] allBytes = readAllBytes(items[i].stream);
															String bgPath = host.externalDirPath + "bgmusics/";
															// Files are named by position (bgmusic1, bgmusic2,
															// ...) so audioPaths[i] lines up with items[i]; an
															// item that is skipped or fails to write leaves a
															// null slot.
															String newPath = AppUtils.writeBytes(true, allBytes, bgPath, "bgmusic" + (i+1) + "." + items[i].extension, 0);
															
															if (AppUtils.isPresent(newPath)) 
															{
																if (items.length > 1) audioPaths[i] = host.externalDirPath + "bgmusics/bgmusic" + (i+1) + "." + items[i].extension;
															}
															else host.showMessage(newPath);
														}
													}
												}
												
												if (items.length == 1)
												{
													setBackgroundMusic(host.externalDirPath + "bgmusics/bgmusic1." + items[0].extension, false, 0, null);
												}
												else if (isNotEmpty(audioPaths))
												{
													// The previous player is released first so only one
													// preview plays at a time.
													if (mediaPlayer != null)
													{
														mediaPlayer.release();
														mediaPlayer = null;
													}
													
													try
													{
														mediaPlayer = audioController.createFromPath(audioPaths[0]);
													}catch(IOException ex) { ex.printStackTrace(); }
													
													if (mediaPlayer == null) host.showMessage("Error: Unable to read the first music file");
													else
													{
														// The first file loops as a preview while the volume
														// is being chosen.
														mediaPlayer.setLooping(true);
														mediaPlayer.start();
														
														OptionDialog dlg = new OptionDialog(activity);
														
														dlg.positiveCallback = new AppUtils.ActionHandler();
														dlg.positiveCallback.listener = new AppUtils.ClickListener() {
																@Override
																public void onTouchEvent(AppUtils.Bundle2<Object> args) 
																{
																	try
																	{
																		if (mediaPlayer != null) 
																		{
																			mediaPlayer.release();
																			mediaPlayer = null;
																		}
																		
																		// Set releases the preview and starts all files in
																		// order at the chosen volume.
																		String errMsg = audioController.playSequence(audioPaths, musicVolume);
																		
																		if (errMsg != null) host.showErrorDialog("Music file could not be read\n" + errMsg);
																		else 
																		{
																			buildMenu(true);
																			host.showMessage("Success: set");
																		}
																	}
																	catch(Exception ex) { ex.printStackTrace(); }
																}
															};
														
														dlg.negativeCallback = new AppUtils.ActionHandler();
														dlg.negativeCallback.listener = new AppUtils.ClickListener() {
																@Override
																public void onTouchEvent(AppUtils.Bundle2<Object> args) 
																{
																	try
																	{
																		if (mediaPlayer != null) 
																		{
																			mediaPlayer.release();
																			mediaPlayer = null;
																		}
																		
																		// Cancel marks the volume as unset with -1.
																		musicVolume = -1f;
																	}
																	catch(Exception ex) { ex.printStackTrace(); }
																}
															};
														
														dlg.seekBarCallback = new AppUtils.ActionHandler();
														dlg.seekBarCallback.listener = new AppUtils.ClickListener() {
																@Override
																public void onTouchEvent(AppUtils.Bundle2<Object> args) 
																{
																	try
																	{
																		int n = (int)(Integer)args.get(0);
																		
																		if (mediaPlayer != null)
																		{
																			BigDecimal bi = new BigDecimal((float) n, MathContext.DECIMAL32);
																			BigDecimal bi100 = new BigDecimal(100);
																			// The seek bar value is taken as a percentage: 37
																			// becomes 0.37, on the 0.0 to 1.0 scale
																			// MediaPlayer.setVolume uses.
																			bi = bi.divide(bi100);
																			musicVolume = bi.floatValue();
																			
																			mediaPlayer.setVolume(musicVolume, musicVolume);
																		}
																	}
																	catch(Exception ex) { ex.printStackTrace(); }
																}
															};
														
														dlg.showDialog(true, 0, null, 
																"Play the first background music. If the volume is not adjusted, the currently played volume is applied\n\n* Volume Control", 
																"[ set ]", 
																"[cancel]", 
																null, 
																null, 
																null, 
																null, 
																300
															);
													}
												}
												else host.showUndefinedError(3923);
											}
										}
										catch(Exception ex) { ex.printStackTrace(); }
										
										// This sits outside the try so the progress dialog is
										// closed even when reading or playback failed.
										if (dialog != null)
										{
											dialog.release();
											dialog = null;
										}
									}
								};
							
								task.run();
							}
							catch(Exception ex) 
							{
								ex.printStackTrace(); 
							}
						}
					};
					
				dialog.showDialog(false, 0, null, null, null, null, views);
				// Returning here leaves the cancel message for empty input or a failure before the
				// dialog is shown.
				return;
			}
		}
		catch(Exception ex) { ex.printStackTrace(); }
		
		host.showMessage("Canceled: Audio file not found");
	}
	
	
	String uniqueFileName(String folderPath, String fileName)
	{
		if (AppUtils.fileExists(folderPath + fileName))
		{
			String baseName = AppUtils.baseNameOf(fileName);
			String extension = AppUtils.extensionOf(fileName);
			String buf;
			int n = 2;
			
			while(true)
			{
				// If "a.txl" is taken this tries "a(2).txl", then "a(3).txl", until a free name is
				// found; the loop has no upper bound.
				buf = baseName + "(" + n + ")." + extension;//원본명(2).txl
				if (!AppUtils.fileExists(folderPath + buf)) break;
				n++;
			}
			
			return buf;
		}
		else return fileName;
	}
	
	
	public void importTxlFiles(AppUtils.AudioItem[] files)
	{
		try
		{
			if ((files != null) && (files.length > 0))
			{
				dialog = replaceDialog(dialog);
				
				View[] views = new View[]{
					viewFactory.createTextView("TXL Files are being moved to a new repository. Please wait...\n")
				};
				
				dialog.showCallback = new AppUtils.ActionHandler();
				dialog.showCallback.args = new AppUtils.Bundle2<>();
				dialog.showCallback.args.put(0, files);
				
				dialog.showCallback.listener = new AppUtils.ClickListener() {
						@Override
						public void onTouchEvent(AppUtils.Bundle2<Object> args) 
						{
							try
							{
								final AppUtils.AudioItem[] items = (AppUtils.AudioItem[])args.get(0);
								AppUtils.BackgroundTask task = new AppUtils.BackgroundTask();
								
								task.action = new AppUtils.ActionHandler();
								task.action.args = new AppUtils.Bundle2<>();
								task.action.args.put(0, items);//txl 파일 목록
								
								task.action.listener = new AppUtils.ClickListener() {
									@Override
									public void onTouchEvent(AppUtils.Bundle2<Object> args) 
									{
										try
										{
											AppUtils.AudioItem[] items = (AppUtils.AudioItem[])args.get(0);
											
											String fileName;
											byte[] allBytes;
											String newPath;
											AppUtils.ItemList successList = null;
											
											for(int i=0; i<items.length; i++)
											{
												if (items[i] != null)
												{
													if ((items[i].stream != null) && AppUtils.isNotEmpty(items[i].name))
													{
														// Only the last path segment is kept so a name with
														// folders cannot write outside TXLs/; "." and ".."
														// are refused below for the same reason.
														String name = lastPathSegment(items[i].name);
														items[i].extension = AppUtils.extensionOf(name);
														
														if (AppUtils.isNotEmpty(name) && !name.equals(".") && !name.equals("..") && AppUtils.extensionEquals(items[i].extension, "TXL"))
														{
															allBytes = readAllBytes(items[i].stream);
															
															if (allBytes != null)
															{
																//새 파일 이름
																fileName = uniqueFileName(host.externalDirPath + "TXLs/", name);
																
																//파일 저장
																newPath = AppUtils.writeBytes(true, allBytes, host.externalDirPath + "TXLs/", fileName, 0);
																
																if (AppUtils.isPresent(newPath))
																{
																	if (successList == null) successList = new AppUtils.ItemList();
																	// The stored name is the one actually written, which
																	// may carry a "(n)" suffix.
																	successList.add(fileName);
																}
															}
														}
													}
												}
											}
											
											// The progress dialog is closed before the result
											// dialog appears; files that fail are dropped silently
											// and the error shows only when none succeeded.
											if (dialog != null) 
											{
												dialog.release();
												dialog = null;
											}
											
											if ((successList != null) && successList.size() > 0)
											{
												reloadFileList(altDefaultButton);
												String successNames = successList.join();
												host.showInfoDialog("Recovery complete !!\n\n" + successNames);
											}
											else host.showErrorDialog("Please select TXL files");
										}
										catch(Exception ex) { ex.printStackTrace(); }
									}
								};
							
								task.run();
							}
							catch(Exception ex) 
							{
								ex.printStackTrace(); 
							}
						}
					};
					
				dialog.showDialog(false, 0, null, null, null, null, views);
				return;
			}
		}
		catch(Exception ex) { ex.printStackTrace(); }
		
		host.showMessage("Canceled: TXL file not found");
	}
}

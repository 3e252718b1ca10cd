package com.jalbevex.texttospeecheng;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.text.InputType;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import java.math.BigDecimal;
import java.math.MathContext;

public class TtsSettingsView extends SurfaceView implements SurfaceHolder.Callback{
	
	TextStore activity; 
	
	AppContext host;

	boolean isSelected;
	
	MediaPlayer mediaPlayer;
	WallpaperItem[] items;
	
	public int screenWidth;
	public int screenHeight;	
	
	PageHost.ListPanel closeButton;
	PageHost.ListPanel alternateButton;
	public int imageIndex; 
	AppUtils.PopupDialog buttonSprite;   
	
	SequentialAudioPlayer audioController;
	String currentFilePath;
	
	class WallpaperItem{
		Bitmap image;
		String caption;
	}

	/**
	 * A null editText is ignored.
	 */
	void setDecimalInput(EditText editText){
		if(editText != null){
			try{
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | 
						InputType.TYPE_NUMBER_FLAG_SIGNED | 
						InputType.TYPE_NUMBER_FLAG_DECIMAL);				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * Returns null for a null or empty path, a missing file, or a font that fails to load.
	 */
	public Typeface loadTypeface(String fontPath){
		try{
			if(AppUtils.isNullOrEmpty(fontPath)){
				return null;
			}
			boolean isExist = AppUtils.fileExists(fontPath);
			if(isExist == true){
				return Typeface.createFromFile(fontPath);
			}
		}catch(Exception e){e.printStackTrace();}
		return null;
	}

	/**
	 * currentFilePath is updated before any image check, so it changes even when the panel is not
	 * rebuilt.
	 */
	void setWallpaper(String path){
		try{
			boolean response = AppUtils.isValidFile(path);
			if(response == true){
				currentFilePath = path;
			}else{
				currentFilePath = null;
			}
			// First call builds the panel and fixes the z-order; later calls replace the panel's
			// image and keep the existing order of the sliders and menu buttons.
			if(closeButton == null){
				if (items != null){
					// Only the first entry of items is used, so items must hold at least one
					// entry; the failure message returns before a panel is built, leaving
					// closeButton null so the next call takes this branch again.
					Bitmap element = items[0].image;
					if (element == null){
						host.showMessage("Fail: The first wallpaper you set is an invalid image file that cannot be read");
						return;
					}
					closeButton = alternateButton.createPanel(element, screenWidth, screenHeight);    
				}else{
					if(isSelected){
						closeButton = alternateButton.createPanel(R.drawable.onepixel_blue,
								screenWidth, screenHeight);
					}else{
						closeButton = alternateButton.createPanel(R.drawable.onepixel_gray,
								screenWidth, screenHeight);
					}			
				}			
				closeButton.setPosition(0, 0);	
				closeButton.setTouchListener(new AppUtils.ClickListener() {				
						public void onTouchEvent(AppUtils.Bundle2<Object> args) {							
							 confirmCloseSlide();	
						}
					}
				);
				// The reorder calls and the front/forward moves run after the panel exists, so the
				// sliders and menu buttons stay above the full-screen panel.
				reorderPrimary(); 
				reorderSecondary();
				activity.pitchSlider.bringToFront();
				activity.speedSlider.bringToFront();
				activity.menuButton1.bringForward();
				activity.menuButton2.bringForward();
			}else{ 
				// When items is null on a later call, nothing changes and the current panel stays.
				if (items != null){
					imageIndex = 0;  
					Bitmap element = items[0].image;
					if (element == null){ 
						host.showMessage("Fail: The first wallpaper you set is an invalid image file that cannot be read");
						return;
					}
					
					// The old panel is disposed before the new one is created, so only one
					// full-screen panel exists at a time.
					if (closeButton != null){
						closeButton.dispose(true);
						closeButton = null;
					}
					closeButton = alternateButton.createPanel(element, screenWidth, screenHeight);    
					if (closeButton != null){
						closeButton.setPosition(0, 0);	 
						closeButton.setTouchListener(new AppUtils.ClickListener() {								
							public void onTouchEvent(AppUtils.Bundle2<Object> args) { 				
								confirmCloseSlide();	  
							}
						}
					);            
						reorderPrimary();  
						reorderSecondary();
					} 
				}
			}
		}catch(Exception e){e.printStackTrace();}
	}
	
	void requestMusicPick(){
		try{
			activity.pickAudioFileMulti(true);
			host.showMessage("Please select a music file to use as background music");
		}catch(Exception e){
			e.printStackTrace();				 
		}
	} 
	
	void setBackgroundMusic(String filepath, final boolean registered, int index, FileBrowser2 fb){
		try{
			AppUtils.checkPath(filepath);
			 
			// Any previous player is stopped and released first, so only one track plays while the
			// preview dialog is open.
			if (mediaPlayer != null){
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null; 
			} 
			
			mediaPlayer = audioController.playFileOrGet(filepath, true);
			if (mediaPlayer != null){


				mediaPlayer.setLooping(true); 
				OptionDialog alert = new OptionDialog(activity);
				alert.positiveCallback = new AppUtils.ActionHandler();
				alert.positiveCallback.args = new AppUtils.Bundle2<>(); 
				alert.positiveCallback.args.set(0, filepath);
				alert.positiveCallback.args.set(1, fb);
				alert.positiveCallback.listener = new AppUtils.ClickListener(){
					public void onTouchEvent(AppUtils.Bundle2<Object> args) {
						try{  
							String filepath = (String)args.get(0);   
							FileBrowser2 fb = (FileBrowser2)args.get(1);
							String filename = "bgmusic.dat";
							FileStore fs = new FileStore(host.externalDirPath, filename);
							boolean exist = AppUtils.fileExists(
									host.externalDirPath + filename);
							// The two-argument decode is used only when bgmusic.dat already
							// exists.
							if (exist == true){
								fs.decode(filepath, true); 
							}else{
								fs.decode(filepath); 
							} 
							fs.clear();  
							
							// Pausing here, not releasing, keeps the same player for later use.
							if (mediaPlayer != null){
								mediaPlayer.pause();
							}
							// When registered, the list popup is closed; otherwise the file
							// browser is reset.
							if (registered == true){
								if (buttonSprite != null){ 
									buttonSprite.dismiss(); 
									buttonSprite = null;
								}  
							}else{
								if (fb != null){
									fb.reset();
								}
							}
							buildMenu(true); 
							host.showMessage("Success: Background music is set");							
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				};
				alert.negativeCallback = new AppUtils.ActionHandler();
				alert.negativeCallback.listener = new AppUtils.ClickListener(){
					public void onTouchEvent(AppUtils.Bundle2<Object> args) {
						try{
							// Cancelling discards the preview player entirely.
							if (mediaPlayer != null){
								mediaPlayer.stop();
								mediaPlayer.release();
								mediaPlayer = null; 
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				};
				alert.seekBarCallback = new AppUtils.ActionHandler();
				alert.seekBarCallback.listener = new AppUtils.ClickListener(){
					public void onTouchEvent(AppUtils.Bundle2<Object> args) {
						try{  
							Object bundleObject = args.get(0);
							int progress = (Integer)bundleObject;					
					
							if(mediaPlayer != null){   
								// The seek-bar progress maps to a player volume of progress / 100,
								// e.g. 37 gives 0.37 for both channels. Dividing by 100 always has
								// an exact result, so divide needs no rounding mode.
								BigDecimal decimal = new BigDecimal((float)progress, MathContext.DECIMAL32);
								float value; 
								value = 
										decimal.divide(new BigDecimal(100)).floatValue();  
								mediaPlayer.setVolume(value, value);    								
							}   
						}catch(Exception e){
							e.printStackTrace(); 
						} 
					}					
				};  
				// Only registered tracks get the delete button, which opens a second confirmation.
				if (registered == true){
					alert.neutralCallback = new AppUtils.ActionHandler();
					alert.neutralCallback.args = new AppUtils.Bundle2<>();
					alert.neutralCallback.args.add(filepath); 
					alert.neutralCallback.args.add(index); 
					alert.neutralCallback.listener = new AppUtils.ClickListener(){
						public void onTouchEvent(AppUtils.Bundle2<Object> args) {
							try{ 
								String filepath = (String)args.get(0); 
								int index = (Integer)args.get(1); 
								
								OptionDialog alert = new OptionDialog(activity);
								alert.positiveCallback = new AppUtils.ActionHandler();
								alert.positiveCallback.args = new AppUtils.Bundle2<>(); 
								alert.positiveCallback.args.add(filepath);
								alert.positiveCallback.args.add(index);
								alert.positiveCallback.listener = new AppUtils.ClickListener(){
									public void onTouchEvent(AppUtils.Bundle2<Object> args) {
										try{
											boolean success = false;
											String filepath = (String)args.get(0);
											int index = (Integer)args.get(1);
										
											if (mediaPlayer != null){
												mediaPlayer.stop();
												mediaPlayer.release();
												mediaPlayer = null; 
											}
											
											if (buttonSprite != null){
												String filename = "bgmusic.dat";
												FileStore fs = new FileStore(host.externalDirPath, filename);
												boolean exist = AppUtils.fileExists(
														host.externalDirPath + filename);
												if (exist == true){
													// The list item at index is removed only when the
													// entry was actually removed from bgmusic.dat, so
													// the list and the file stay in step.
													boolean response = fs.removeByValue(filepath);
													if (response == true){
														buttonSprite.removeItem(index);
														success = true;
													}												 
												}  
											}
											if (success == true){										
												host.showMessage("Success: removed");											                      
											}else{
												host.showUndefinedError(2384);
											} 
										}catch(Exception e){
											e.printStackTrace();
										}
									}
								};					
								alert.showDialog(true, null, filepath + 
										"\n\n* Remove this file from the list? The actual file is not deleted, it is excluded from the list only.", 
										"remove", "cancel");
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					};

					alert.showDialog(true, 0, null,
							"Is the music good?\nThen select the set menu\n\n* Volume control",
							 "set",
							"delete",
							"cancel", null, null, null, 300);                   
				}else{
					alert.showDialog(true, 0,null,
									"Is the music good?\nThen select the set menu\n\n* Volume control",
									 "set",
									  null,
									   "cancel", null, null, null, 300);
				}						
			}else{ 
				host.showErrorDialog("invalid file.\nUnable to read file.");   
			}
		}catch(Exception e){ 
			e.printStackTrace();	
		}
	}	
}

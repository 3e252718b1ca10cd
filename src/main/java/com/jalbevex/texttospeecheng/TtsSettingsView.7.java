package com.jalbevex.texttospeecheng;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.CheckBox;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Surface view that also runs the background-music and wallpaper setup dialogs; every entry point
 * catches and logs its own exceptions.
 */
public class TtsSettingsView extends SurfaceView implements SurfaceHolder.Callback {

	class WallpaperItem {
		Bitmap image;
		String caption;
	}

	void setMusicFolder(final String path,FileBrowser2 fileBrowser) {
		try {
			// Only ogg, wav and mp3 files are kept. An empty result stops here with a message, so
			// the dialog never offers an empty list.
			audioPaths = AppUtils.listFiles(path,
				new String[]{"ogg", "wav", "mp3"}, true);
			if (AppUtils.isEmpty(audioPaths)) {
				host.showMessage("Failed: There are no music files in this folder");
				return;
			}
			
			final OptionDialog kmc = new OptionDialog(activity);
			
			// The list is sorted before naming, so the file previewed below is the first name
			// shown.
			AppUtils.sortPaths(audioPaths);
			final String[] names = AppUtils.getFileNames(audioPaths, -1);
			String txt = AppUtils.joinLines(names, true, '\0');
			txt = "* select folder:\n" + path +
				"\n\n* List of music files to use as background music:\n\n" + txt
				+ "\n\n* Total count " + names.length + "\n\n* Would you like to set the above music files as background music?";
			
			kmc.positiveCallback = new AppUtils.ActionHandler();
			kmc.positiveCallback.args = new AppUtils.Bundle2<Object>();
			kmc.positiveCallback.args.set(0, fileBrowser);
			kmc.positiveCallback.listener = new AppUtils.ClickListener() {

				@Override
				public void onTouchEvent(AppUtils.Bundle2<Object> args) {
					try {
						final FileBrowser2 browser = (FileBrowser2) args.getValue(0);
						
						// Release any earlier preview so only one player is ever held.
						if (mediaPlayer != null) {
							mediaPlayer.release();
							mediaPlayer = null;
						}
						
						// preview the first file so the volume can be adjusted
						try {
							mediaPlayer = audioController.createPlayer(audioPaths[0]);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// createPlayer may also return null without throwing; both cases end up
						// here.
						if (mediaPlayer == null) {
							host.showMessage("Error: Unable to read the first music file");
							return;
						}
						
						mediaPlayer.setLooping(true);
						mediaPlayer.start();

						final OptionDialog kmc2 = new OptionDialog(activity);
						kmc2.positiveCallback = new AppUtils.ActionHandler();
						kmc2.positiveCallback.args = new AppUtils.Bundle2<Object>();
						kmc2.positiveCallback.args.set(0, browser);
						kmc2.positiveCallback.listener = new AppUtils.ClickListener() {

							@Override
							public void onTouchEvent(AppUtils.Bundle2<Object> args) {
								try {
									final FileBrowser2 browser = (FileBrowser2) args.getValue(0);
									
									// Stop the preview before the playlist takes over, so the two
									// never play together.
									if (mediaPlayer != null) {
										mediaPlayer.release();
										mediaPlayer = null;
									}
									
									// The volume passed is the last slider value. If the slider
									// was not moved, it is whatever musicVolume already held. A
									// non-null result is an error message.
									String errorMsg = audioController.setPlaylist(audioPaths, musicVolume);
									
									if (errorMsg != null) {
										host.showErrorDialog("Music file could not be read\n" + errorMsg);
										return;
									}
									
									if (browser != null)
										browser.reset();
									
									buildMenu(true);
									
									host.showMessage("Success: set");									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						kmc2.negativeCallback = new AppUtils.ActionHandler();
						kmc2.negativeCallback.listener = new AppUtils.ClickListener() {

							@Override
							public void onTouchEvent(AppUtils.Bundle2<Object> args) {
								try {
									if (mediaPlayer != null) {
										mediaPlayer.release();
										mediaPlayer = null;
									}
									musicVolume = -1;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						kmc2.seekBarCallback = new AppUtils.ActionHandler();
						kmc2.seekBarCallback.listener = new AppUtils.ClickListener() {

							@Override
							public void onTouchEvent(AppUtils.Bundle2<Object> args) {
								try {
									int volume = (Integer) args.getValue(0);
									// Slider moves only take effect while a preview is playing.
									if (mediaPlayer != null) {
										// seek bar value is a percentage
										BigDecimal d = new BigDecimal((float) volume, MathContext.DECIMAL32);
										// Example: a slider value of 50 gives 0.5, applied to both
										// channels.
										d = d.divide(new BigDecimal(100));
										musicVolume = d.floatValue();
										mediaPlayer.setVolume(musicVolume, musicVolume);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};

						kmc2.showDialog(true, 0, null,
										"Play the first background music. If the volume is not adjusted, the currently played volume is applied\n\n* Volume Control",
										"set","cancel",null, null, null, null, 300);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			kmc.negativeCallback = new AppUtils.ActionHandler();
			kmc.negativeCallback.listener = new AppUtils.ClickListener() {

				@Override
				public void onTouchEvent(AppUtils.Bundle2<Object> args) {
					try {
						// The dialog callbacks read this field when clicked rather than a copy, so
						// clearing it here drops the listed files.
						audioPaths = null;
						host.showMessage("Canceled");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			kmc.showDialog(true, null,
						txt,"set","cancel");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	void setImageFolder(final String path,FileBrowser2 fileBrowser) {
		try {
			String[] filePaths = AppUtils.listFiles(path,
					new String[]{"png", "jpg", "webp"}, true);
			if (AppUtils.isEmpty(filePaths)) {
				host.showMessage("Fail: There are no image files (png,jpg,webp) in this folder");
				return;
			}
			
			final OptionDialog kmc = new OptionDialog(activity);
			
			AppUtils.sortPaths(filePaths);
			final String[] names = AppUtils.getFileNames(filePaths, -1);
			String txt = AppUtils.joinLines(names, true, '\0');
			txt = "* select folder:\n" + path +
				"\n\n* List of image files to use as wallpaper:\n\n" + txt
				+ "\n\n* Total Count " + names.length + "\n\n* Would you like to set the above image files as wallpaper?";
			
			kmc.positiveCallback = new AppUtils.ActionHandler();
			kmc.positiveCallback.args = new AppUtils.Bundle2<Object>();
			// Paths and names come from the same sorted array, so index i of each refers to the
			// same file.
			kmc.positiveCallback.args.set(0, filePaths);
			kmc.positiveCallback.args.set(1, names);
			kmc.positiveCallback.args.set(2, fileBrowser);
			kmc.positiveCallback.listener = new AppUtils.ClickListener() {

				@Override
				public void onTouchEvent(AppUtils.Bundle2<Object> args) {
					try {
						final String[] filePaths = (String[]) args.getValue(0);
						final String[] names = (String[]) args.getValue(1);
						final FileBrowser2 browser = (FileBrowser2) args.getValue(2);
						
						items = new WallpaperItem[filePaths.length];
						int index = 0;
						for (;index < items.length;index++) {
							items[index] = new WallpaperItem();
							// decodeFile yields null for a file it cannot decode; the item is
							// still kept, with a null image.
							items[index].image = BitmapFactory.decodeFile(filePaths[index]);
							items[index].caption = names[index];
						}

						if (browser != null)
							browser.reset();
						
						buildMenu(true);
						
						host.showMessage("Success: set");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			};
			
			kmc.negativeCallback = new AppUtils.ActionHandler();
			kmc.negativeCallback.listener = new AppUtils.ClickListener() {

				@Override
				public void onTouchEvent(AppUtils.Bundle2<Object> args) {
					try {
		
						// Cancelling also discards whatever wallpaper list was already set.
						if (items != null) {
							for (int i = 0; i < items.length; i++) {
								if (items[i] != null) {
									items[i].caption = null;
									if (items[i].image != null) {
										items[i].image = null;
									} 
									items[i] = null;
								}
							}
							items = null;
						}

						host.showMessage("Canceled");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			kmc.showDialog(true, null,
						txt,"set","cancel");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void setWallpapers(AppUtils.Bundle2<Object[]> selectedItems) {
		try {
			
			// The picker is released first, so it is gone even when the selection is null or
			// empty.
			if (galleryPicker != null) {
				galleryPicker.release();
				galleryPicker = null;
			}

			if (selectedItems == null) {
				return;
			}
			
			int size = selectedItems.size();
			if (size < 1) {
				return;
			}

			if (items != null) {
				for (int i = 0; i < items.length; i++) {
					if (items[i] != null) {
						items[i].caption = null;
						if (items[i].image != null) {
							// The isRecycled check means a bitmap is never recycled twice.
							if (!items[i].image.isRecycled())
								items[i].image.recycle();
							items[i].image = null;
						}
						items[i] = null;
					}
				}
				items = null;
			}

			// each entry holds the caption at index 1 and the bitmap at index 2
			items = new WallpaperItem[size];
			// index only advances for non-null entries. With 3 entries and one null, items[2]
			// stays null.
			int index = 0;
			for (int i = 0; i < size; i++) {
				Object[] imgInf = selectedItems.get(i);
				if (imgInf == null)
					continue;
						
				items[index] = new WallpaperItem();
				items[index].caption = (String) imgInf[1];
				items[index].image = (Bitmap) imgInf[2];
				index++;
			}

			buildMenu(true);
				
			host.showMessage("Success: set");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void showLoadingDialog() {
		try {
			// Release the previous picker so only one is open at a time.
			if (galleryPicker != null) {
				galleryPicker.release();
				galleryPicker = null;
			}
			
			galleryPicker = new ImagePicker(activity);
			galleryPicker.show(true,1111);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void applyBackground(String path,CheckBox[] checkBoxes) {
		try {
			isSelected = false;
			// A non-null array must have at least one element; only the first box decides
			// isSelected.
			if (checkBoxes != null && checkBoxes[0].isChecked()) {
				isSelected = true;
			}
			if (backgroundBitmap != null) {
				backgroundBitmap = null;
			}
			
			// The old bitmap reference is dropped before the new wallpaper is set. Both flags are
			// raised before playback starts from 0.
			setWallpaper(path);
			backgroundSet = true;
			isDrawing = true;
			startPlayback(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set by setMusicFolder and read later by its dialog callbacks.
	 */
	String[] audioPaths;
	MediaPlayer mediaPlayer;
	
	SequentialAudioPlayer audioController;
	
	float musicVolume;
	
	boolean backgroundSet;

	boolean isDrawing;
	Bitmap backgroundBitmap;
	
	WallpaperItem[] items;
	boolean isSelected;
	
	ImagePicker galleryPicker;
	
	AppContext host;
	
	TextStore activity;
}

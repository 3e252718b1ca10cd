package com.jalbevex.texttospeecheng;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface view whose buttons are drawn by a dedicated render thread, paced by lockCanvas and
 * unlockCanvasAndPost.
 */
public class TtsSettingsView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder holder;
	/**
	 * Render-loop flag: set by startRendering, cleared by stopRendering and requestStop; the loop
	 * ends when it is false.
	 */
	boolean isEnabled = true;
	public RenderThread renderThread;
	FileUtils.Cursor2 cursor; //iteration cursor for the drawing list
	FileUtils.ArgList<ButtonLayer.IconButton> drawables; //drawing list
	FileUtils.ArgList<ButtonLayer.IconButton> buttonList;

	public static class DelayedDispatcher {
		FileUtils.ArgList<Object> pending;
		FileUtils.ActionCallback consumer;
		public void release() {
			if(pending != null) {
				pending.clear();
				pending = null;
			}
			consumer = null;
		}
		public void run(long milliSeconds) {
			// With no consumer nothing is posted.
			if(consumer == null) return;
			try {
				// Posts to the main looper, so the consumer always runs on the UI thread, after
				// the given delay.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					public void run() {
						try {
							// Checked again when the delay expires, so calling release() before
							// then suppresses the callback.
							if(consumer == null) return;
							consumer.onAction(pending);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, milliSeconds);
			} catch(RuntimeException r) {
				r.printStackTrace();
			}
		}
	}

	class RenderThread extends Thread {
		boolean paused = false;
		public RenderThread(SurfaceHolder surfaceHolder) {
			// Stores into the outer view's field, so the view and the thread always share one
			// holder.
			holder = surfaceHolder;
		}
		public void setPaused(boolean p) {
			try {
				if (p == paused) return;
				paused = p;
				synchronized (this) {
					notify();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void requestStop() {
			try {
				// Notifies too, so a thread paused in wait() wakes, sees the cleared flag and
				// leaves the loop.
				isEnabled = false;
				synchronized (this) {
					this.notify();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void run() {
			Canvas canvas = null;
			while(isEnabled) {
				try {
					if(holder != null) {
						canvas = holder.lockCanvas();
						synchronized(holder) {
							// Re-checked after acquiring the holder's monitor so a stop requested
							// while waiting skips the frame. The break still passes through
							// finally, so the locked canvas is posted.
							if(!isEnabled) break;
							if (!paused) {
								drawItems(canvas);
							}
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					// lockCanvas can return null when the surface is unavailable; only a canvas
					// that was actually locked is posted.
					if(canvas != null && holder != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}
				// Waits on the thread's own monitor, the same one that setPaused and requestStop
				// notify, so either call wakes a paused loop.
				synchronized(this) {
					if (paused) {
						try {
							wait();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		public void drawItems(Canvas canvas) {
			if (canvas == null) return;
			if (drawables != null) {
				try {
					// The shared cursor is rewound every frame, so each frame walks the drawing
					// list from the start; cursor must be set before drawing begins.
					cursor.position = 0;
					while (true) {
						ButtonLayer.IconButton element = drawables.next(cursor);
						if (element == null) {
							break;
						}
						// Expired buttons are dropped from the list instead of drawn. Any
						// exception ends the current frame early, and drawing resumes on the next
						// frame.
						if (element.isExpired()) {
							drawables.remove(element);
						} else {
							if (element.animating) {
								// The offset is stepped before the animation frame, and both
								// before drawing, so the drawn frame reflects this tick's state.
								element.stepAnimationOffset();
								element.stepAnimation();
								element.draw(canvas);
							} else {
								element.drawIdle(canvas);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void startRendering() {
		try {
			isEnabled = true;
			if(renderThread == null) {
				if(holder == null) {
					holder = this.getHolder();
				}
				if(holder != null) {
					renderThread = new RenderThread(holder);
					// Starts at once only if the surface already exists; otherwise the thread is
					// created here and started later by surfaceCreated.
					if(holder.getSurface().isValid()) renderThread.start();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void stopRendering() {
		try {
			if (renderThread == null) return;
			// Clearing the flag lets the loop exit at its next check; join then waits for it, and
			// nulling allows startRendering to build a fresh thread.
			isEnabled = false;
			try {
				renderThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			renderThread = null;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if (renderThread != null) {
			renderThread.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) { }

	/**
	 * Blocks until the render thread ends, retrying after interrupts, so the surface is not torn
	 * down while a frame may still be drawn on it. It returns only once the loop has exited, which
	 * needs isEnabled to be cleared first.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		try {
			if(renderThread == null) return;
			boolean retry = true;
			while (retry) {
				try {
					renderThread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Integer math, multiply before divide: percentOf(250, 30) = 7500 / 100 = 75, while
	 * percentOf(5, 10) = 50 / 100 = 0 because the result truncates. baseValue * percent must fit
	 * in an int.
	 */
	public int percentOf(int baseValue, int percent) {
		return baseValue * percent/100;
	}
	public float percentOfFloat(float baseValue, float percent) {
		return baseValue * percent / 100.0f;
	}

	// rebuilds buttonList ordered by ascending secondary layer
	public void reorderSecondary() {
		try {
			// Starting at 0 means an empty list still makes one bucket pass and ends empty.
			int maxLayer = 0;
			FileUtils.Cursor2 cursor = new FileUtils.Cursor2();
			while(true) {
				ButtonLayer.IconButton element = buttonList.next(cursor);
				if(element == null) break;
				if(maxLayer < element.secondaryLayer) {
					maxLayer = element.secondaryLayer;
				}
			}
			FileUtils.ArgList<ButtonLayer.IconButton> cloneItems = buttonList.copy();
			// A null copy returns before clear(), leaving buttonList unchanged.
			if (cloneItems == null) return;
			buttonList.clear();
			int layer = 0;
			while(layer < maxLayer + 1) {
				cursor = new FileUtils.Cursor2();
				while(true) {
					ButtonLayer.IconButton element = cloneItems.next(cursor);
					if(element == null) break;
					if(element.secondaryLayer == layer) {
						buttonList.add(element);
					}
				}
				layer++;
			}
			cloneItems.clear();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	// rebuilds drawables ordered by ascending primary layer
	public void reorderPrimary() {
		try {
			// Copied before the clear below, so the copy is the only source for refilling
			// drawables.
			FileUtils.ArgList<ButtonLayer.IconButton> cloneItems = drawables.copy();
			// A null copy returns before any change, leaving drawables as it was.
			if (cloneItems == null) return;
			int maxLayer = 0;
			FileUtils.Cursor2 cursor = new FileUtils.Cursor2();
			while (true) {
				ButtonLayer.IconButton element = drawables.next(cursor);
				if (element == null) break;
				if (maxLayer < element.primaryLayer) {
					maxLayer = element.primaryLayer;
				}
			}
			drawables.clear();
			int layer = 0;
			while (layer < maxLayer + 1) {
				cursor = new FileUtils.Cursor2();
				while (true) {
					ButtonLayer.IconButton element = cloneItems.next(cursor);
					if (element == null) break;
					if (element.primaryLayer == layer) {
						drawables.add(element);
					}
				}
				layer++;
			}
			cloneItems.clear();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	class WallpaperItem {
		String caption;
		Bitmap image;
	}

	String getVersionHistory() {
		// Entries are listed newest first; a new entry belongs at the start of the string.
		return "*Version 1.38\n-Fixed to move quickly when moving to an item farther from the assem text\n-Changed to activate the automatic bookmark function when saving assem text\n" +

				"\n*Ver1.37\n-Performance improvement: Speed up when reading large TXT file" +
				"\n-Added function: Added automatic bookmark function for saved assem text\nAfter saving the assem text, the text read from the storage will be automatically bookmarked." +
				"\nWhen automatic bookmarking is enabled, the line number of the last played item is saved when playback is stopped in the middle of the text after playback." +
				"\nWhen the line number is saved, a button is automatically created to navigate to the saved line number in the list menu."+

				"\n"+
				"\n*Ver1.36\n-Added a function button to open the storage location after saving all items of the assem text as a WAV files"+
				"\n"+
				"\n*Ver1.35\n-Apply the changed Android storage policy"+
				"\n(The previously saved TXL and WAV files are no longer displayed in the app. If you enter the menu of the file list, previously saved files can be loaded into the app. Newly saved files in the future can be viewed within the app.)"+
				"\n-Say mode included in Text→Voice output function"+
				"\n(Text→Voice output function is changed so that the continuously inputted text can be played back by voice like the before say mode)"+
				"\n"+
				"\n*Ver1.33\n-Fixed a problem where the options set in the slide mode were initialized when the text assem board was closed"+
				"\n→The option is not initialized even when the board is closed, and the initialization menu can be selected when the play button is pressed." +
				"\n"+
				"\n*Ver1.32\n-Corrected a problem in which pronunciation was corrected by overlapping words that have already been corrected"+
				"\n"+
				"\n*Ver1.31\n-Fixed a problem where subtitles were not visible under special conditions after changing the subtitle board"+
				"\n"+
				"\n*Ver1.30\n-Slide mode changes:"+
				"\n1. Reconfigure Menu"+
				"\n2. Change the default subtitle board"+
				"\n3. Applying external font to subtitle"+
				"\n(If you have a TTF or OTF font file, it can be applied to subtitles)"+
				"\n"+
				"\n*Ver1.29\n-Fixed a problem that data was not saved in Android Q (version 10)"+
				"\n"+
				"\n*Ver1.28\n-Bug Fix: Fixed a problem where the app was abnormally terminated when selecting the slide menu in version 1.27"+
				"\n"+
				"\n*Ver1.27.01\nThe menu text in the message box entering the pronunciation correction function was incorrectly marked as \"cancel\" and changed to \"correct pronunciation\"."+
				"\nHow to enter the pronunciation correction function:" +
				"\nFirst screen → Text Assem → Add text item to the list by \"add text\" or any other possible way → select any text item in list → select \"SPEAKING\" menu → select \"CORRECT PRONUNCIATION\" menu"+
				"\n"+
				"\n*Ver1.27" +
				"\n-Changed the voice change button to a button that can move to the mobile phone's own accessibility menu" +
				"\nVoice change can only be done through the TTS setting of the mobile phone's own accessibility menu, and the options that can be set may differ or may not be supported depending on the phone model."+
				"\n"+
				"\n*Ver1.26"+
				"\n-Slide mode subtitle text placement algorithm modification"+
				"\n-When saving subtitle files in slide wide mode, the width of the subtitle board is changed to be larger"+
				"\n-Eliminate delay when the voice is played for the first time after running the app" +
				"\n(The voice of \"test speak\" is automatically output when the app is launched)"+
				"\n"+
				"\n*Ver1.25\n-Added option to allow users to enter the desired resolution when saving the screen in slide mode widescreen"+
				"\n"+
				"\n*Ver1.24\n-Added the function to select the default gallery for the phone when selecting the slide mode wallpaper or subtitle board"+
				"\n"+
				"\n*Ver1.23\n-Added the function to save the background image transparently when saving the screen image file in slide mode"+
				"\n@ How to use" +
				"\nAdded a check box to select whether to process transparent in the message box to select the screen type when entering the file name before playback."+
				"\nIf the external wallpaper has already been set, transparent processing is not possible and the checkbox option does not appear."+
				"\n"+
				"\n*Ver1.22\n-Sound correction function added" +
				"\nThis is a function to select a specific word to make the subtitles displayed on the slide mode different from the voice played."+
				"\n@ How to use"+
				"\nFrom the list of assem texts, select the item that contains the word whose pronunciation you need to correct."+
				"\nSelect the Speaking menu and choose the correct pronunciation menu."+
				"\nPress and hold the word to be corrected to highlight it, then press the rabbit button."+
				"\nEntering the string that should actually be played completes the correction."+
				"\n"+
				"\n*Ver1.21\n-Bug fix: Fixed an issue where the app crashed when the assem text menu board was closed when the entire assem text was finished playing" +
				"\n"+
				"\n*Ver1.20\n-Added slide mode related functions" +
				"\n1.Added the ability to change the display order of the wallpapers set in slide mode"+
				"\n2.Add voice number designation to the wallpaper" +
				"\nWhen a voice number is assigned to the wallpaper, the specified wallpaper is displayed when the voice is played" +
				"\n# How to use the added function" +
				"\nAfter setting the wallpaper, if you enter the wallpaper menu again, the menu for the added function will appear."+
				"\n"+
				"\n-Added saving function for wide screen when saving slide screen" +
				"\n" +
				"\n*Ver1.19\n-Sort folders and files in alphabetical order in File Explorer"+
				"\n-Fixed the problem that the last line sentence goes out of the board when English is displayed on the main subtitle board in slide mode" +
				"\n"+
				"\n*Ver1.18\n-Bug fix: Fixed an issue where an incorrect file was selected under special conditions when selecting a subtitle board file in File Explorer" +
				"\n-Added slide mode background music setting function"+
				"\n"+
				"\n*Ver1.17\n-Added [Add Text] function in the text assem menu"+
				"\n-Added function to use external image files as subtitle board in slide mode"+
				"\n-Added the ability to use external image files as wallpaper in slide mode"+
				"\n"+
				"\n*Ver1.16\n-Fixed an issue where the previously stored pitch and voice speed values were incorrectly set when starting the application."+
				"\n-Add a menu to set the value directly to the right of the voice setting control bar (note picture button)" +
				"\n"+
				"\n*Ver1.15\n-Bug fix: Fixed an issue where the voice setting value was not saved when changing the voice gender"+
				"\n-Added function: Added slide mode when playing the entire list in assem text (test version)"+
				"\nSlide mode: The audio output when playing the list is displayed as a subtitle on a separate screen."+
				"\nIf you specify a file name before entering the slide mode, each screen of the slide can be saved as an image file (.png)."+
				"\nIf no file name is specified, playback is performed without saving."+
				"\n"+
				"\n*Ver1.14\n-At the end of the application, the last set pitch and voice speed are saved, and the settings are restored at the next execution."+
				"\n-When playing a assem text list, it automatically scrolls to the item being played."+
				"\n-Fixed an issue where the message box button was not visible because the number of characters was too large when a assem text item was selected" +
				"\n(If the number of characters is large, the message box has been changed so that all of them are omitted instead of all)"+
				"\n"+
				"\n*Ver1.13\n-Added the ability to save all items in the assem text as wav files"+
				"\n# How to use" +
				"\nSelect the first fixed item in the list of assem text, Then select the [all to wav] menu."+
				"\n"+
				"\n*Ver1.12\n-assem text list merge function added"+
				"\nCombine multiple assem text lists into one item"+
				"\n# How to use" +
				"\nIn the list of assem text, select the first fixed item."+
				"\nThen select the merge menu"+
				"\n"+
				"\n*Ver1.11\n-Bug fix: Fixed an issue where the folder picture disappeared under special circumstances when looking for text file in File Explorer"+
				"\n"+
				"\n*Ver1.10\n-In say mode, pressing the input key (or enter key) on the keyboard changes the audio output"+
				"\n-A menu has been added so that you can save what you are saying in the play list in the say mode"+
				"\n"+
				"\n*Ver1.09\n-Say mode added"+
				"\nSay mode: continuous speaking"+
				"\nVoices output from the say mode are not saved in the playlist"+
				"\nHow to execute: Select [Say Mode] from the [Text → Voice] menu"+
				"\n"+
				"\n*Ver1.08\n" +
				"\n-Change wallpaper" +
				"\nYou can revert back to your existing wallpaper in the Update note menu."+
				"\n"+
				"\n-Added the ability to close the assem text list"+
				"\nIf you select the first fixed item of the assem text, a menu that can be closed appears."+
				"\n"+
				"\n-assem text word replacement function added"+
				"\nWhen you need to replace one word with another in assen text list" +
				"\nEnter any item in the assem text, select the Speak menu, and select the Replace Word menu"+
				"\n" +
				"\n-Added a newline delete function when opening text files and applying them to assem text list"+
				"\nAdded menu to select delete newline before applying text file to assem text list"+
				"\nDelete new line function: Delete all new lines in the text file and apply them to the assem text"+
				"\nWhen applied as a line break, all the contents of the text file, not applied line by line, are applied to one item of the assem text."+
				"\n" +
				"\n*Ver1.07\n-Changed text assem to not load blank lines with no content when loading text files";
	}
	String getLicenseText() {
		return
				"* license" +
				"\n* use library nativetemplates" +
				"\n\nCopyright 2019 Google LLC\n" +
				"\n" +
				"Licensed under the Apache License, Version 2.0 (the \"License\");\n" +
				"you may not use this file except in compliance with the License.\n" +
				"You may obtain a copy of the License at\n" +
				"\n" +
				"      http://www.apache.org/licenses/LICENSE-2.0\n" +
				"\n" +
				"Unless required by applicable law or agreed to in writing, software\n" +
				"distributed under the License is distributed on an \"AS IS\" BASIS,\n" +
				"WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.\n" +
				"See the License for the specific language governing permissions and\n" +
				"limitations under the License.";
	}
}

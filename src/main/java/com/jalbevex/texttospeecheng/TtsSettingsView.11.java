package com.jalbevex.texttospeecheng;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.storage.StorageReference;
import java.util.Locale;

// Surface view of the text-to-speech screen: wallpaper slideshow, subtitle panel, playback,
// help dialog and the saved speech locale.
public class TtsSettingsView extends SurfaceView implements
		SurfaceHolder.Callback {

   TextStore activity;
   AppContext host;
   
   ViewFactory viewFactory;
   
   PageHost.ListPanel closeButton;
   PageHost.ListPanel downButton;
   PageHost.ListPanel alternateButton;
   AppUtils.PopupDialog assemTextList;
   
   public int itemCount;
   public int currentIndex;

   public int landscapeWidth;
   public int landscapeHeight;

   public int screenWidth;
   public int screenHeight;

   public int currentColor;
   public int selectedColor;

   String currentFilePath;
   String helpUrl;
   SequentialAudioPlayer audioController;
   MediaPlayer mediaPlayer;
   boolean playing;
   boolean isDrawing;
   Bitmap backgroundBitmap;
   Bitmap backgroundBitmap2;
   boolean backgroundSet;
   boolean isSelected;
   
   public int imageIndex;
   public int labelHeight;
   public int pageInterval;

   WallpaperItem[] items;
   int[] pageIds;
   String[] audioPaths;
   
   PageHost.ListPanel iconButton;
   AppUtils.ItemList history;
   Typeface typeface;
   
   void showText(String value) {
		try {
			
			if (AppUtils.isEmpty(value)){
				return;
			}
			// Text conversion
			speakText(value);
		
			if (!isDrawing){
				return;
			}
			String label=extractFromText(value);
			boolean select=false;
			// Prepare(fetch) the next image file
			if(items!=null){
				if(imageIndex==0){
					if(pageInterval>0){
						labelHeight++;
						// With pageInterval 3, the count reaches 3 on the third line, so
						// imageIndex becomes 1 and the next slide can show. The first slide only
						// advances the index and never selects an image.
						if(labelHeight>0&&(labelHeight%pageInterval==0)){
							imageIndex++;
						}
					}else{
						imageIndex++;
					}
				}else if(imageIndex<items.length){
					if(pageInterval>0){
						// Checked before incrementing, so later slides change on every
						// pageInterval-th line. For example, with pageInterval 3 a slide shows on
						// counts 0, 3, 6.
						if(labelHeight%pageInterval==0){
							select=true;
						}
						labelHeight++;
					}else{
						select=true;
					}
				}
				// An explicit page map overrides the interval. A slide shows only when some entry
				// equals currentIndex, and the last matching entry wins.
				if(pageIds!=null){
					select=false;
					for(int i=0;i<pageIds.length;i++){
						if(pageIds[i]==currentIndex){
							imageIndex=i;
							select=true;
						}
					}
				}
				if(select){
					Bitmap image=items[imageIndex].image;
					if(image==null) {
						String msg = "Fail: The next wallpaper you set is an invalid image file that cannot be read";
						host.showMessage(msg);
					}else {
						// The previous slide panel is released before it is replaced, so only one
						// slide panel is held at a time.
						if (closeButton != null) {
							closeButton.release(true);
							closeButton = null;
						}
						closeButton = alternateButton.createPanel(image,
								screenWidth, screenHeight);
						closeButton.setPosition(0, 0);
						closeButton.setClickListener(new AppUtils.ClickListener() {
							@Override
							public void onTouchEvent(AppUtils.Bundle2<Object> event) {
								confirmCloseSlide();
							}
						});
						reorderPrimary();
						
					}
					// This advances even when the image was unreadable, so a bad file is skipped
					// rather than retried.
					imageIndex++;
				}
			}
			
			// The subtitle board is built only after the first slide panel exists, because it is
			// created as a child of that panel.
			if (iconButton == null && closeButton != null) {
				// Now, the first image is completely opened, display the
				// default GUI outline
				if (backgroundBitmap2 != null) {
					if (backgroundSet)
						iconButton = closeButton.createPanel(
								backgroundBitmap2, percentOf(landscapeWidth, 60),
								percentOf(landscapeHeight, 20));
					else
						iconButton = closeButton.createPanel(
								backgroundBitmap2, percentOf(screenWidth, 90),
								percentOf(screenHeight, 30));
				} else {
					if (backgroundSet) 
						iconButton = closeButton.createPanel(
								R.drawable.wideboard,
								percentOf(landscapeWidth, 60),
								percentOf(landscapeHeight, 20));
					else
						iconButton = closeButton.createPanel(
								R.drawable.clapperboard,
								percentOf(screenWidth, 90),
								percentOf(screenHeight, 30));
				}
				if (backgroundSet) 
					iconButton.setPosition(0,
								percentOf(screenHeight, 70));
				else
					iconButton.setPosition(percentOf(screenWidth, 5),
							percentOf(screenHeight, 60));
				
				
				iconButton.setTextSizeAndColor(7, Color.WHITE);
				if(typeface!=null)iconButton.setTypeface(typeface);
				iconButton.textList=new AppUtils.ItemList("1");
				
				if(backgroundBitmap2!=null){
					iconButton.setTextColor(selectedColor);
					nudgeSprites();
					
				}else if(backgroundSet){
					iconButton.offsetX+=percentOf(screenWidth, 5);
					iconButton.offsetY+=percentOf(screenHeight, 1);
					
				}else{
					iconButton.offsetX+=percentOf(screenWidth, 5);
					iconButton.offsetY+=percentOf(screenHeight, 2);
				}
				
				iconButton.textList=wrapText(iconButton, label);
				
			}else if (iconButton != null && iconButton.textList != null) {// The
																	// big
																	// subtitle
																	// flash
																	// composite
																	// process
				iconButton.setLines(7);
				iconButton.textList.release();
				iconButton.textList=null;
				iconButton.textList=wrapText(iconButton, label);
				
			}else if (iconButton != null && iconButton.textList == null) {
				
				iconButton.setTextSizeAndColor(7, Color.WHITE);
				if(typeface!=null)iconButton.setTypeface(typeface);
				iconButton.textList=new AppUtils.ItemList("1");
				
				if(backgroundBitmap2!=null){
					iconButton.setTextColor(selectedColor);
					nudgeSprites();
				}else{
					iconButton.offsetX+=percentOf(screenWidth, 5);
					iconButton.offsetY+=percentOf(screenHeight, 2);
				}
				iconButton.textList=wrapText(iconButton, label);
			}
			
			// Without an output path, the subtitle is only shown on screen and no frame is
			// composed or saved.
			if (currentFilePath==null)
				return;
			
			Bitmap image = closeButton.getBitmap();
			Bitmap panelImage = iconButton.getBitmap();
			Bitmap output;                       
			Bitmap scaled; 
			if(backgroundSet){
				if(isSelected&&backgroundBitmap==null){
					backgroundBitmap=new AppUtils.BitmapLoader().loadBitmap(R.drawable.onepixel_transparency, landscapeWidth, landscapeHeight);
			    }
				if(isSelected&&backgroundBitmap!=null){
					scaled=backgroundBitmap;
				}else{
					scaled=AppUtils.scaleBitmap(image,  landscapeWidth, landscapeHeight,false);
				}
					
				int width1=scaled.getWidth();
				int height1=scaled.getHeight();
				int width2=panelImage.getWidth();
				int height2=panelImage.getHeight();
				
				// Centres the board horizontally with a 1% bottom margin. For a 1000x500 frame and
				// a 600x100 board, left is 200 and top is 395.
				width1/=2;
				height1-=percentOf(height1, 1);
					
				int left=width1-(width2/2);
				int top=height1-height2;
					
				output=AppUtils.overlayBitmap(scaled,panelImage,left,top);
				
				AppUtils.TextStyle parameter= new AppUtils.TextStyle(iconButton.getTextColor());
				// Text is inset 5% of the board width, and one line height plus 10% of the board
				// height, from the board's corner.
				left+=percentOf(width2, 5);
				top=(int)(top+iconButton.getLineHeight())+percentOf(height2, 10);
				AppUtils.drawText(output,  iconButton.textList,
						left, top, parameter);
					
			}else{
				if(isSelected&&backgroundBitmap==null){
					backgroundBitmap=new AppUtils.BitmapLoader().loadBitmap(R.drawable.onepixel_transparency, image.getWidth(), image.getHeight());
					
				}
				if(isSelected&&backgroundBitmap!=null){
					output=AppUtils.overlayBitmap(backgroundBitmap, panelImage,
							percentOf(screenWidth, 5),
							percentOf(screenHeight, 60));
				}else{
					output=AppUtils.overlayBitmap(image, panelImage,
							percentOf(screenWidth, 5),
							percentOf(screenHeight, 60));
				}
			
				AppUtils.TextStyle parameter= new AppUtils.TextStyle(iconButton.getTextColor());
				AppUtils.drawText(output, iconButton.textList,
						iconButton.offsetX, iconButton.offsetY, parameter);
				
			}
			// Each subtitle index gets its own frame, named path plus index. Frames go to the
			// cache helper, or to PNGList/<path>/ under the external directory.
			if(host.cacheEnabled){
				if(host.helper!=null)
				host.helper.saveImage(output, currentFilePath+currentIndex);
			}else{
				AppUtils.saveBitmap(output, host.externalDirPath+"PNGList/"+currentFilePath+"/", currentFilePath+currentIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
}
		   	
  
	class WallpaperItem {
		Bitmap image;
		String caption;
	}
	
	void stopPlayback() {
		try {
			   if (alternateButton!=null) {
			    	if(alternateButton.playerControl!=null){
			    		alternateButton.playerControl.setState(1);
			    	}
					if(alternateButton.textList!=null)
					alternateButton.textList.setItem(0,"Stop");
					
			   }
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void startPlayback(int startIndex) {
		try {
			if(assemTextList==null){
				 new DialogBuilder(host.context).showToastDelayed("Fail: No assemed text");
				 return;
			}
			history = assemTextList.getItemList();
			if(history==null){
				 new DialogBuilder(host.context).showToastDelayed("Fail: No assemed text");
				 return;
			}
			itemCount=history.size();
			// Each of the three guards shows the same toast and leaves the playback state
			// untouched.
			if(itemCount<=0) {
				 new DialogBuilder(host.context).showToastDelayed("Fail: No assemed text");
				 return;
			}
			//stop
			stopPlayback();
			
			playing=true;
			currentIndex=startIndex;
			
			if(isDrawing){
					if(!assemTextList.isOpen()) assemTextList.open();
					labelHeight=0;
					String[] activePaths=audioPaths;
				    if (activePaths != null) {
				    		audioController.restartSequence();
					} else {
						if(mediaPlayer!=null){
							mediaPlayer.seekTo(0);
							mediaPlayer.start();
						}
					}
			}else{
				 new DialogBuilder(host.context).showToastDelayed("Play the assemed Text List");
			}
			
			// Clear any previously selected pageInterval
			labelHeight=0;
			pageInterval=0;
		
			if (items != null) {
				int totalItems=assemTextList.getItemList().size();
				int imageCount = items.length;
				// Integer division. With 10 lines and 3 images, pageInterval is 3. When there are
				// at least as many images as lines, it stays 0 and every line takes the next
				// image.
				if(imageCount<totalItems){
					pageInterval=totalItems / imageCount;
				}
			}
			
			String value=history.getItem(currentIndex);
			// A leading menu entry is skipped only when starting from the first line.
			if (startIndex == 0&& AppUtils.startsWith(value,"* List Menu")){
				advancePlayback();
			}else{
				showText(value);
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the text before the first delimiter, or the whole string if the delimiter is absent.
	 * A null argument returns the string unchanged. For example, "abc\ndef" with "\n" gives "abc".
	 */
	String truncateAt(String string,String delimiter) {
		if(string!=null&&delimiter!=null){
			StringBuilder sb= new StringBuilder();
			int length=string.length();
			for(int i=0;i<length;i++){
				if(AppUtils.startsAt(string, i, delimiter)) break;
				sb.append(string.charAt(i));
			}
			string=sb.toString();
		}
		return string;
	}
	
	void showHelpDialog() {
		try {
			String phone;
			// Falls back to a fixed number when no help value has been loaded.
			if (AppUtils.isEmpty(helpUrl)){
				phone = "5550100123";
			}else{
				phone =helpUrl;
			}
			OptionDialog dialog = new OptionDialog(activity);
			TextView textView = viewFactory.createTextView(
							"*Questions\n\n"
							+ "If you find a bug or abnormal behavior, please report it to the email address below\n\n"
							+ "-email: support@mail.example\n" 
							+ "-tel:" + phone
							+ "\n\n"
							+ getLicenseText(), 2);
			textView.setShadowLayer(2, 1, 1, Color.BLACK);
			dialog.showDialog(false, 0, null, "close", null, null,
					new View[] { textView });
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * The help dialog is shown in every case: offline, on download failure, and on success.
	 * Success first replaces helpUrl with the first line of the downloaded data.
	 */
	void loadCssFromCloud() {
		try {
			if (!AppUtils.isCloudEnabled(activity)) {
				showHelpDialog();
			} else {
				FirebaseHelper.StorageHelper helper = new FirebaseHelper.StorageHelper();
				StorageReference ref = helper.getRootReference().child(
						"css.phn");
				helper.onFailureCallback=new AppUtils.Callback() {
					@Override
					public void onResult(AppUtils.Bundle2<Object> event) {
						
						showHelpDialog();
					}
				};
				helper.onSuccessCallback=new AppUtils.Callback() {
				@Override
				public void onResult(AppUtils.Bundle2<Object> event) {
						try{
							byte[] data = (byte[]) event.get(0);
							if(data!=null){
								helpUrl = AppUtils.bytesToString(data);
								helpUrl=truncateAt(helpUrl,"\n");
								helpUrl = AppUtils.normalizeText(helpUrl);
							}
							showHelpDialog();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				helper.download(ref,false);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	void loadSavedLocale(){
		try {
			// Layout: a 4-byte length at offset 0, followed by that many string bytes starting at
			// offset 4. A length of zero or less leaves the label unchanged.
			if(!AppUtils.fileExists(host.externalDirPath+"locale.dat")) return;
			int size=AppUtils.readInt(host.externalDirPath+"locale.dat", 0);
			if(size>0){
				byte[] bytes=AppUtils.readBytes(host.externalDirPath+"locale.dat", 4, size);
				if(bytes!=null){
					String localeStr=AppUtils.bytesToString(bytes);
					if(localeStr!=null){
						if(activity!=null&&activity.ttsEngine!=null){
							Locale locale=activity.ttsEngine.parseLocale(localeStr);
							if(locale!=null){
								localeStr=activity.ttsEngine.formatLocale(locale);
								if(!AppUtils.isBlank(localeStr)){
									// The label's text list is created lazily on first use, with
									// size 4 and currentColor.
									if(downButton.textList==null){
										downButton.setTextSizeAndColor(4, currentColor);
										downButton.textList=new AppUtils.ItemList();
										downButton.layout();
									}
									localeStr=languageToLocale(locale.getDisplayName());
									downButton.textList.setItem(0, localeStr);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}

package com.jalbevex.texttospeecheng;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class TtsSettingsView extends SurfaceView implements SurfaceHolder.Callback
{
	ViewFactory viewFactory;
	AppContext host;

	boolean isDrawing=false;

	PageHost.ListPanel alternateButton=null;

	String[] audioPaths;
	MediaPlayer mediaPlayer;
	TextStore activity;
	SequentialAudioPlayer audioController;
	AppUtils.ItemList history;
	public int itemCount;
	public int currentIndex;
	AppUtils.PopupDialog assemTextList;
	boolean playing=false;
	public int imageIndex=0;
	String currentFilePath=null;

	// 텍스트를 뷰 너비에 맞는 줄들로 나누고, 높이를 넘으면 글자 크기를 줄여 다시 나눈다
	AppUtils.ItemList wrapText(PageHost.ListPanel listData, String text)
	{
		if(listData==null) return null;
		if(listData.textView==null) return null;
		if(AppUtils.isEmpty(text)) return null;
		if(listData.getFont()==null) return null;
		AppUtils.ItemList assemText=new AppUtils.ItemList();
		try
		{
			float assemTextHeight=measureLineHeight(listData); // 한 줄의 높이
			float textViewWidth=listData.textView.getViewWidth()-listData.marginX; // 텍스트뷰의 최대 너비
			// This keeps a 15% right margin. For example, a usable width of 400 becomes 340.
			float extraWidth=AppUtils.percentOf(textViewWidth, ((float)15)); // 우측 여백
			if(textViewWidth>extraWidth) textViewWidth-=extraWidth;
			float mainHeight=listData.textView.getViewHeight()-listData.marginY;
			float stackHeight=((float)0); // 쌓인 줄들의 총 높이
			int textLen=text.length();
			float lineWidth=(float)0;
			StringBuilder assemTextItemSB=new StringBuilder();

			for(int i=0;i<textLen;i++)
			{
				char ch=text.charAt(i);

				lineWidth+=measureCharWidth(listData, ch);
				if(lineWidth>=textViewWidth)
				{
					assemText.add(assemTextItemSB.toString());
					assemTextItemSB.delete(0, assemTextItemSB.length());
					stackHeight+=assemTextHeight;
					// When the lines overflow the view height, the font shrinks by 5% and wrapping
					// restarts from the first character. For example, 20 becomes 19, then 18.05.
					// The new size stays set on listData after this returns.
					if(stackHeight>=mainHeight)
					{
						float fontSize=listData.getFontSize();
						float percent=percentOfFloat(fontSize, ((float)5));
						boolean isCanSizeMinus=false;
						// This holds for any positive size, so the shrinking repeats until the
						// text fits.
						if(fontSize>percent)
						{
							fontSize-=percent;
							isCanSizeMinus=true;
						}
						if(isCanSizeMinus)
						{
							listData.setFontSize(fontSize);
							return wrapText(listData, text);
						}
					}
					lineWidth=(float)0;
				}
				assemTextItemSB.append((char)ch);
			}
			if(assemTextItemSB.length()>0)
			{
				assemText.add(assemTextItemSB.toString());

				// The last partial line counts toward the height too. Without this check, text
				// that overflows only on its final line would keep the old size.
				if(stackHeight+assemTextHeight>=mainHeight)
				{
					float fontSize=listData.getFontSize();
					float percent=percentOfFloat(fontSize, ((float)5));
					boolean isCanSizeMinus=false;
					if(fontSize>percent)
					{
						fontSize-=percent;
						isCanSizeMinus=true;
					}
					if(isCanSizeMinus)
					{
						listData.setFontSize(fontSize);
						return wrapText(listData, text);
					}
					return assemText;
				}
			}
			return assemText;
		}
		catch(Exception e) {e.printStackTrace();}
		return assemText;
	}

	// 다음 항목으로 진행하고, 마지막 항목이면 재생을 마친다
	public void advancePlayback()
	{
		try
		{
			if(history!=null)
			{
				// currentIndex is incremented before the lookup, so the first call shows item 1.
				// The item is shown before the end-of-list check.
				String text=history.get(++currentIndex);
				showText(text);
				// On the last item, the counters are reset and the player is paused before the
				// save dialog is shown.
				if(currentIndex>=itemCount)
				{
					playing=false;
					itemCount=0;
					currentIndex=0;
					if(isDrawing)
					{
						if(mediaPlayer!=null) mediaPlayer.pause();
						else if(audioPaths!=null) audioController.pause();
						isDrawing=false;
					}
					if(currentFilePath!=null)
					{
						final String savedPath=host.externalDirPath+"PNGList/"+currentFilePath;
						OptionDialog optionDialog=new OptionDialog(activity);

						View fileSaveLocationMessage1=viewFactory.createTextView("* Each screen was saved as a .png file\n\n* Saved Location:\n"+savedPath+"/");
						AppUtils.popOperationButton fileSaveLocationMessage2=new AppUtils.popOperationButton(activity, "Open saved Location");
						fileSaveLocationMessage2.createView();
						fileSaveLocationMessage2.actionHandler=new AppUtils.ActionHandler();
						fileSaveLocationMessage2.actionHandler.params=new AppUtils.Bundle2<Object>();
						// The path is passed through params slot 0 and read back from the same
						// slot in the listener.
						fileSaveLocationMessage2.actionHandler.params.set(0, savedPath);
						fileSaveLocationMessage2.actionHandler.clickListener=new AppUtils.ClickListener()
						{
							@Override
							public void onTouchEvent(AppUtils.Bundle2<Object> context)
							{
								try
								{
									String savedPath=(String)context.get(0);
									FileBrowser2 fbp=new FileBrowser2(activity);
									fbp.browseDirectory(savedPath, true, true);
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						};

						// Prepare operation buttons
						View[] choices=new View[2];
						choices[0]=fileSaveLocationMessage1;
						choices[1]=fileSaveLocationMessage2.view;
						optionDialog.showDialog(true, 0, null, "close", null, null, choices);
						// This is cleared so the save-location dialog appears only once per play.
						currentFilePath=null;
					}
					if(alternateButton!=null)
					{
						if(alternateButton.textView!=null) alternateButton.textView.setScrollLine(0);
						if(alternateButton.captions!=null) alternateButton.captions.set(0, " Play");
					}
					imageIndex=0;
					host.showMessage("Play is over");
				}
				else if(isDrawing==false)
				{
					if(assemTextList!=null)
					{
						// The list selection follows playback only while nothing is being drawn.
						assemTextList.setSelection(currentIndex);
					}
				}
			}
		}
		catch(Exception e) {e.printStackTrace();}
	}

	void speakText(String text)
	{
		try
		{
			// <delay> 구문일 경우
			if(AppUtils.isSame(text, "<delay>"))
			{
				// A bare "<delay>" pauses for 1000 ms and speaks nothing.
				activity.ttsEngine.delay((long)(1000)); // 1초 대기 후 딜레이 처리
			}
			else
			{
				// <delay time=""> 구문일 경우
				if(AppUtils.startsWithAt(text, 0, "<delay "))
				{
					// The pause length comes from the time attribute, parsed by TimeTag.
					String time=AppUtils.getAttributeValue(text, "time");
					AppUtils.TimeTag timeTag=new AppUtils.TimeTag();
					timeTag.setText(time);
					timeTag.parse();
					activity.ttsEngine.delay(timeTag.millis);
				}
				else
				{
					int textLen=text.length();
					boolean isOnlyCompileTimeConstants=false;
					// This only scans for the first "<cp>". The rewrite below runs only if one
					// exists.
					for(int i=0;i<textLen;i++) {char ch=text.charAt(i);if(ch=="<cp>".charAt(0)) {if(i+"<cp>".length()<=textLen) {boolean isDiff=false;for(int j=0;j<"<cp>".length();j++){char ch2=text.charAt(i+j);if("<cp>".charAt(j)!=ch2){isDiff=true;break;}}if(isDiff==false){isOnlyCompileTimeConstants=true;break;}}}}
					// <cp> 구문이 있으면 <to> 안의 텍스트로 바꿔서 읽는다
					if(isOnlyCompileTimeConstants)
					{
						StringBuilder assemText=new StringBuilder();
						int indexLen=text.length();
						for(int i=0;i<indexLen;i++)
						{
							char ch=text.charAt(i);
							if(ch=="<cp>".charAt(0))
							{
								if(i+"<cp>".length()<=textLen)
								{
									boolean isDiff=false;
									for(int j=0;j<"<cp>".length();j++)
									{
										char ch2=text.charAt(i+j);
										if("<cp>".charAt(j)!=ch2) {isDiff=true;break;}
									}
									if(isDiff==false)
									{
										// A "<cp>" block without a "<to>" part falls through and
										// is copied as typed, tags included.
										String patternedWord=AppUtils.extractBetween(text, i, "<cp>", "</cp>");
										if(patternedWord!=null)
										{
											int patternedWordLen=patternedWord.length();
											String wordsOfMingDynasty=AppUtils.extractBetween(patternedWord, 0, "<to>", "</to>");
											if(wordsOfMingDynasty!=null)
											{
												int wordsOfMingDynastyLen=wordsOfMingDynasty.length();
												for(int k=0;k<wordsOfMingDynastyLen;k++)
												{
													ch=wordsOfMingDynasty.charAt(k);
													assemText.append((char)ch);
												}
												// 8 plus the loop's own increment makes 9, the
												// combined length of "<cp>" and "</cp>". For
												// "<cp>ab</cp>" with a 2-character inner part, i
												// moves 11 places to just past the closing tag.
												i+=patternedWordLen+8;
												continue;
											}
										}
									}
								}
							}
							assemText.append((char)ch);
						}
						String myLastAnalText=assemText.toString();
						activity.ttsEngine.speak(myLastAnalText);
					}
					else activity.ttsEngine.speak(text);
				}
			}
		}
		catch(Exception e) {e.printStackTrace();}
	}

	/**
	 * Replaces each "<cp>" block with its "<to>" text. If an exception is thrown, the text comes
	 * back unchanged.
	 */
	String extractToText(String text)
	{
		try {
			// Delay tags are shown as a single space rather than their markup.
			if(AppUtils.isSame(text, "<delay>")) return " ";
			if(AppUtils.startsWithAt(text, 0, "<delay ")) return " ";
			int textLen=text.length();
			boolean isOnlyCompileTimeConstants=false;
			for(int i=0;i<textLen;i++) {char ch=text.charAt(i);if(ch=="<cp>".charAt(0)) {if(i+"<cp>".length()<=textLen) {boolean isDiff=false;for(int j=0;j<"<cp>".length();j++){char ch2=text.charAt(i+j);if("<cp>".charAt(j)!=ch2){isDiff=true;break;}}if(isDiff==false){isOnlyCompileTimeConstants=true;break;}}}}
			if(isOnlyCompileTimeConstants)
			{
				StringBuilder assemText=new StringBuilder();
				char ch=(char)0;
				int indexLen=text.length();
				for(int i=0;i<indexLen;i++)
				{
					ch=text.charAt(i);
					if(ch=="<cp>".charAt(0))
					{
						if(i+"<cp>".length()<=textLen)
						{
							boolean isDiff=false;
							for(int j=0;j<"<cp>".length();j++)
							{
								char ch2=text.charAt(i+j);
								if("<cp>".charAt(j)!=ch2) {isDiff=true;break;}
							}
							if(isDiff==false)
							{
								String patternedWord=AppUtils.extractBetween(text, i, "<cp>", "</cp>");
								if(patternedWord!=null)
								{
									int patternedWordLen=patternedWord.length();
									String wordsOfMingDynasty=AppUtils.extractBetween(patternedWord, 0, "<to>", "</to>");
									if(wordsOfMingDynasty!=null)
									{
										int wordsOfMingDynastyLen=wordsOfMingDynasty.length();
										for(int k=0;k<wordsOfMingDynastyLen;k++)
										{
											ch=wordsOfMingDynasty.charAt(k);
											assemText.append((char)ch);
										}
										i+=patternedWordLen+8;
										continue;
									}
								}
							}
						}
					}
					assemText.append((char)ch);
				}
				String myLastAnalText=assemText.toString();
				text=myLastAnalText;
			}
		} catch (Exception e) {e.printStackTrace();}
		return text;
	}

	String extractFromText(String text)
	{
		boolean isOnlyCompileTimeConstants=false;
		int textLen=text.length();
		for(int i=0;i<textLen;i++) {char ch=text.charAt(i);if(ch=="<cp>".charAt(0)) {if(i+"<cp>".length()<=textLen) {boolean isDiff=false;for(int j=0;j<"<cp>".length();j++){char ch2=text.charAt(i+j);if("<cp>".charAt(j)!=ch2){isDiff=true;break;}}if(isDiff==false){isOnlyCompileTimeConstants=true;break;}}}}
		if(isOnlyCompileTimeConstants)
		{
			StringBuilder assemText=new StringBuilder();
			char ch=(char)0;
			int indexLen=text.length();
			for(int i=0;i<indexLen;i++)
			{
				ch=text.charAt(i);
				if(ch=="<cp>".charAt(0)) {
					if(i+"<cp>".length()<=textLen) {
						boolean isDiff=false;
						for(int j=0;j<"<cp>".length();j++) {
							char ch2=text.charAt(i+j);
							if("<cp>".charAt(j)!=ch2) {
								isDiff=true;
								break;
							}
						}
						if(!isDiff) {
							String patternedWord=AppUtils.extractBetween(text, i, "<cp>", "</cp>");
							if(patternedWord!=null) {
								int patternedWordLen=patternedWord.length();
								// Same "<cp>" rewrite as extractToText, but this keeps the
								// "<from>" part instead of "<to>". Unlike that method there is no
								// try block, and text must not be null.
								String wordsOfMingDynasty=AppUtils.extractBetween(patternedWord, 0, "<from>", "</from>");
								if(wordsOfMingDynasty!=null) {
									int wordsOfMingDynastyLen=wordsOfMingDynasty.length();
									for(int k=0;k<wordsOfMingDynastyLen;k++) {
										ch=wordsOfMingDynasty.charAt(k);
										assemText.append((char)ch);
									}
									i+=patternedWordLen+8;
									continue;
								}
							}
						}
					}
				}
				assemText.append((char)ch);
			}
			String myLastAnalText=assemText.toString();
			text=myLastAnalText;
		}
		return text;
	}

}

package com.jalbevex.texttospeecheng;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

public class TtsSettingsView extends SurfaceView implements SurfaceHolder.Callback
{
	AppHelper host;
	TtsSettingsActivity activity;
	
	LengthPrefixedBuffer historyStore;
	FileUtils.StringList historyLines;

	ButtonLayer.IconButton altDefaultButton;
	FileUtils.ExplorerListView assemTextList;
	
	String dataPath;
	
	String assemText;
	
	boolean isTouched;
	
	ViewFactory viewFactory;
	
	public void showSavedLocation()
	{
		try
		{
			OptionDialog optionDlg = new OptionDialog(activity);
			
			View[] items = new View[2];
			items[0] = viewFactory.createTextView("* Save is over");
			
			FileUtils.ActionButton btn = new FileUtils.ActionButton(activity, "Open Saved Location");
			btn.prepare();
				
			btn.request = new FileUtils.Request();
			btn.request.args = new FileUtils.ArgList<>();
			btn.request.args.put(0, optionDlg);
			btn.request.listener = new FileUtils.TouchListener()
			{
			  @Override
			  public void onTouchEvent(FileUtils.ArgList<Object> args)
			  {
			  	try
			  	{
			  		OptionDialog optionDlg = (OptionDialog)args.get(0);
			  		
			  		// Browses the folder of the last batch save. dataPath is cleared right after,
			  		// so this button works once per save.
			  		new FileBrowser2(activity).browseDirectory(dataPath, false, true);
			  		
			  		dataPath = null;
			  		
			  		if (optionDlg != null)
			  			optionDlg.release();
			  	}
			  	catch (Exception ex)
			  	{
			  		ex.printStackTrace();
			  	}
			  }
			};
			
			items[1] = btn.view;
					
			optionDlg.showDialog(false, 0, null, "close", null, null, items);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/*
	* installs the menu listener of the assembled text list (key 0 opens the list menu)
	*/
	void showListMenu2()
	{
		try
		{
			// The listener is installed only once. Later calls leave an existing menuRequest in
			// place.
			if (assemTextList != null && assemTextList.menuRequest == null)
			{
				assemTextList.menuRequest = new FileUtils.Request();
				assemTextList.menuRequest.listener = new FileUtils.TouchListener()
				{
				  @Override
				  public void onTouchEvent(FileUtils.ArgList<Object> args)
				  {
				  	try
				  	{
				  		int optionKey = (Integer)args.get(0);
				  		
				  		// Key 0 opens the list menu. Any other key is forwarded to showItemMenu.
				  		if (optionKey == 0)
				  		{
				  			OptionDialog optionDlg = new OptionDialog(activity);
				  			
				  			// There are 8 slots. Slot 7 stays null unless a bookmark with a
				  			// positive line exists.
				  			View[] items = new View[8];
				  			
				  			FileUtils.StringList list = assemTextList.getItems();
				  			int itemCount = 0;
				  			if (list != null)
				  				itemCount = list.count();
				  			// the first entry is the list header
				  			if (itemCount > 0)
				  				itemCount--;
				  			String total = (assemText == null) ? "" : (assemText + "\n");
				  			items[0] = viewFactory.createTextView(total + "* items count: " +itemCount);
				  			
				  			FileUtils.ActionButton closeBtn = new FileUtils.ActionButton(activity, "close list");
							closeBtn.prepare();
								
							closeBtn.request = new FileUtils.Request();
							closeBtn.request.args = new FileUtils.ArgList<>();
							closeBtn.request.args.put(0, optionDlg);
							closeBtn.request.listener = new FileUtils.TouchListener()
							{
							  @Override
							  public void onTouchEvent(FileUtils.ArgList<Object> args)
							  {
							  	try
							  	{
							  		OptionDialog optionDlg = (OptionDialog)args.get(0);
							  		
							  		// Closing releases the list and the alternate default button
							  		// and forgets assemText. The menu actions that follow then
							  		// report that there is no list.
							  		if (assemTextList != null)
							  		{
							  			assemTextList.release();
							  			assemTextList = null;
							  		}
							  		
							  		if (altDefaultButton != null)
							  		{
							  			altDefaultButton.release();
							  			altDefaultButton = null;
							  		}
							  		
							  		assemText = null;
							  		
							  		host.showMessage("Closed");
							  	
							  		if (optionDlg != null)
							  			optionDlg.release();
							  	}
							  	catch (Exception ex)
							  	{
							  		ex.printStackTrace();
							  	}
							  }
							};
			  		
			  				items[1] = closeBtn.view;
			  	
			  				FileUtils.ActionButton mergeBtn = new FileUtils.ActionButton(activity, "merge items");
							mergeBtn.prepare();
								
							mergeBtn.request = new FileUtils.Request();
							mergeBtn.request.args = new FileUtils.ArgList<>();
							mergeBtn.request.args.put(0, optionDlg);
							mergeBtn.request.listener = new FileUtils.TouchListener()
							{
							  @Override
							  public void onTouchEvent(FileUtils.ArgList<Object> args)
							  {
							  	try
							  	{
							  		if (assemTextList == null)
							  		{
							  			host.showMessage("Failed: no assem text list");	
							  			return;
							  		}
							  		
							  		FileUtils.StringList list = assemTextList.getItems();
							  		// Counts include the header entry. Size 1 means there are no
							  		// real items, and size 2 means only one item.
							  		if (list.size() < 2)
							  		{
							  			host.showMessage("There are no items to merge");	
							  			return;
							  		}
							  		else if (list.size() < 3)
							  		{
							  			host.showMessage("At least 2 items are required");	
							  			return;
							  		}
							  		
							  		// The header is dropped so that only real items are joined.
							  		// For example, [header, "a", "b"] becomes "a b" under a new "*
							  		// List Menu" header.
							  		list.removeAt(0);
							  		
							  		String[] items = {"* List Menu", FileUtils.join(list.toArray(), false, ' ')};
							  		showTextItems(items);
							  		
							  		host.showMessage("Success: Merged the list");	
							  		
							  		OptionDialog optionDlg = (OptionDialog)args.get(0);
									if (optionDlg != null)
										optionDlg.release();
							  	}
							  	catch (Exception ex)
							  	{
							  		ex.printStackTrace();
							  	}
							  }
							};
			  		
			  				items[2] = mergeBtn.view;
			  				
			  				FileUtils.ActionButton saveAllBtn = new FileUtils.ActionButton(activity, "Save all items as Wav files");
							saveAllBtn.prepare();
								
							saveAllBtn.request = new FileUtils.Request();
							saveAllBtn.request.listener = new FileUtils.TouchListener()
							{
							  @Override
							  public void onTouchEvent(FileUtils.ArgList<Object> args)
							  {
							  	try
							  	{
							  		if (assemTextList == null)
							  		{
							  			host.showMessage("Fail: no assem text list");
							  			return;
							  		}
						  		
							  		FileUtils.ConfirmDialog confirmDlg = new FileUtils.ConfirmDialog(activity);
							  		confirmDlg.callback = new FileUtils.ActionCallback(){
									@Override
									public void onConfirm(FileUtils.ArgList<Object> args)
									{
										try
										{
											String fileName = (String)args.get(0);
											// An empty name falls back to FileUtils.defaultName(),
											// which the prompt describes as the current time.
											if (FileUtils.isBlank(fileName))
									     			fileName = FileUtils.defaultName();

											// The path ends with a slash, so saveWav receives a
											// folder. For example, "note" gives externalDirPath +
											// "WavList/note/".
											dataPath = host.externalDirPath + "WavList/" + fileName + "/";
											
											String[] items = assemTextList.getItems().toArray();
											if (items == null)
											{
												host.showMessage("Fail: No items to save");
												return;
											}
											else if (items.length < 2)
											{
												host.showMessage("Fail: No items to save");
												return;
											}
											
											isTouched = true;
											
											host.showMessage("Start saving. Please wait...");
											
											// This starts at 1 to skip the header. The item index
											// goes into the file name: with name "note", item 3 is
											// saved as "note3.wav".
											for (int i = 1; i < items.length; i++)
											{
												final String text = extractToText(items[i]);
										        		final String fileName1 = fileName + String.valueOf(i) + ".wav";
												
										        		// Each item is saved on its own thread, so saves can
										        		// run at the same time and finish in any order.
										        		// dataPath is read when each thread runs, not when
										        		// it is created.
										        		Thread t = new Thread()
												{
													@Override
													public void run()
													{
														try
														{
															String ret = activity.ttsEngine.saveWav(text, dataPath, fileName1);
												     			// A non-null result from saveWav is treated as an
												     			// error text and shown for that file.
												     			if (ret != null)
												     				host.showInfoDialog("fail save: " + fileName1 + " : " + ret);
														}
														catch (Exception ex)
														{
															ex.printStackTrace();
														}
													}
												};
												t.start();	
											}
										}
										catch (Exception ex)
										{
											ex.printStackTrace();
										}
									}};
							  		confirmDlg.showDialog(false, " ", "Each item in the list is saved as a wav file (10 wav files are created if there are 10 items)\nEnter the name of the new wav file to be created and select the Save menu (if nothing is entered, the name will be set to the current time)", "save", "cancel");	
							  	}
							  	catch (Exception ex)
							  	{
							  		ex.printStackTrace();
							  	}
							  }
							};
			  		
			  				items[3] = saveAllBtn.view;
			  				
			  				FileUtils.ActionButton openSavedBtn = new FileUtils.ActionButton(activity, "Open WAV file storage");
							openSavedBtn.prepare();
								
							openSavedBtn.request = new FileUtils.Request();
							openSavedBtn.request.listener = new FileUtils.TouchListener()
							{
							  @Override
							  public void onTouchEvent(FileUtils.ArgList<Object> args)
							  {
							  	try
							  	{	
							  			new FileBrowser2(activity).browseDirectory(host.externalDirPath + "WavList/", false, true);
							  	}
							  	catch (Exception ex)
							  	{
							  		ex.printStackTrace();
							  	}
							  }
							};
			  		
			  				items[4] = openSavedBtn.view;
			  				
			  				final EditText lineNumberEdit = (EditText)viewFactory.createEditText(" [ input line number ]");
			  				items[5] = lineNumberEdit;
			  		
			  				FileUtils.ActionButton searchLineNumberBtn = new FileUtils.ActionButton(activity, "\u2191 Go to input line number");
							searchLineNumberBtn.prepare();
								
							searchLineNumberBtn.request = new FileUtils.Request();
							searchLineNumberBtn.request.args = new FileUtils.ArgList<>();
							searchLineNumberBtn.request.args.put(0, optionDlg);
							searchLineNumberBtn.request.args.put(1, lineNumberEdit);
							searchLineNumberBtn.request.listener = new FileUtils.TouchListener()
							{
							  @Override
							  public void onTouchEvent(FileUtils.ArgList<Object> args)
							  {
							  	try
							  	{
							  		OptionDialog optionDlg = (OptionDialog)args.get(0);
							  		
							  		String lineData = FileUtils.trim(FileUtils.textOf((EditText)args.get(1)));
								
							  		// Blank input is rejected before parsing.
							  		if (FileUtils.isBlank(lineData))
							  		{
							  			host.showMessage("Canceled: Please enter the line number");
							  			return;
							  		}
									
					  				int lineNumber = FileUtils.parseLine(lineData);
					  				// parseLine is taken to return a negative value for input that
					  				// cannot be used, and such input is rejected.
					  				if (lineNumber < 0)
					  				{
					  					host.showMessage("Canceled: Abnormal line number entered");
					  					return;
					  				}
					
							  		// The dialog stays open when there is no list, so the jump is
							  		// silently skipped.
							  		if (assemTextList != null)
							  		{
							  			if (optionDlg != null)
							  				optionDlg.release();
							  	
							  			assemTextList.selectItem(lineNumber);
							  		}
							  		
							  	}
							  	catch (Exception ex)
							  	{
							  		ex.printStackTrace();
							  	}
							  }
							};
			  		
			  				items[6] = searchLineNumberBtn.view;
			  				
			  				if (FileUtils.isNotEmpty(assemText))
			  				{
			  					String fileName = FileUtils.baseName(assemText);

			  					// Bookmarks live in TXLs/<base name of assemText>.bmk.
			  					if (FileUtils.fileExists(host.externalDirPath + "TXLs/" + fileName + ".bmk"))
			  					{
			  						// A missing or unreadable value falls back to 0. Only positive
			  						// lines get a button.
			  						int lineNumber = FileUtils.readInt(host.externalDirPath + "TXLs/" + fileName + ".bmk", 0);
			  						if (lineNumber > 0 )
			  						{
			  							FileUtils.ActionButton bookmarkedLineBtn = new FileUtils.ActionButton(activity, "Go to bookmark line " + lineNumber);
										bookmarkedLineBtn.prepare();
											
										bookmarkedLineBtn.request = new FileUtils.Request();
										bookmarkedLineBtn.request.args = new FileUtils.ArgList<>();
										// The line is stored in the request args and read back as
										// an Integer when touched.
										bookmarkedLineBtn.request.args.put(0, lineNumber);
										bookmarkedLineBtn.request.args.put(1, optionDlg);
										bookmarkedLineBtn.request.listener = new FileUtils.TouchListener()
										{
										  @Override
										  public void onTouchEvent(FileUtils.ArgList<Object> args)
										  {
										  	try
										  	{
										  		int lineNumber = (Integer)args.get(0);
										  		
										  		OptionDialog optionDlg = (OptionDialog)args.get(1);
									  	
										  		if (assemTextList != null)
										  		{
										  			if (optionDlg != null)
										  				optionDlg.release();
										  	
										  			assemTextList.selectItem(lineNumber);
										  		}
										  		
										  	}
										  	catch (Exception ex)
										  	{
										  		ex.printStackTrace();
										  	}
										  }
										};
							  		
							  			items[7] = bookmarkedLineBtn.view;
			  						}
			  					}
			  				}

				  			optionDlg.showDialog(false, 0, null, "close", null, null, items);
				  		}
				  		else
				  			showItemMenu(optionKey);
				  	}
				  	catch (Exception ex)
				  	{
				  		ex.printStackTrace();
				  	}
				  }
				};
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	void addInputLine(FileUtils.InputLine inputBar, boolean registHistory)
	{
		if (inputBar != null)
		{
			try
	     		{
	     			String text = inputBar.getString();
	        			// Empty input does nothing: no speech, no clearing and no history.
	        			if (FileUtils.isNotEmpty(text))
	        			{
	        				if (activity != null)
	    					{
	    						if (activity.ttsEngine != null)
	    						  	activity.ttsEngine.addText(text);
	    	    					
	    						// The input is cleared and the keyboard is shown again, so the
	    						// next line can be typed right away. This happens even when
	    						// ttsEngine is null.
	    						EditText inputLine = inputBar.getEditText();
	    						if (inputLine != null)
	    						{
	    							inputLine.setText("");
	    							activity.showKeyboard(inputLine);	
	    						}
	    					}
	        				
	        				if (registHistory)
	        				{
	        					// The history list is created on first use.
	        					if (historyLines == null)
	        						historyLines = new FileUtils.StringList();
	        	        		historyLines.add(text);

	        	        		// The same text is also handed to historyStore with flag true,
	        	        		// after the in-memory list.
	        	        		historyStore.decode(text, true);
	        				}
	        			}
	     		}
	     		catch (Exception ex)
	     		{
	     			ex.printStackTrace();
	     		}	
		}
	}
}

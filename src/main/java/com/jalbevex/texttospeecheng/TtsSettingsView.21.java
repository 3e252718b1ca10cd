package com.jalbevex.texttospeecheng;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Surface-backed view that builds the per-item action menus for the assem text list and keeps at
 * most one read-along bubble and one menu button alive at a time.
 */
public class TtsSettingsView extends SurfaceView implements SurfaceHolder.Callback
{	

	ViewFactory v;
	OptionDialog activeDialog;

	String assemText2;
	AppUtils.PopupDialog assemTextList;
	PageHost.ListPanel bottomLayer;	
	
	ReadAlongTextManager layout;	
	RelativeLayout container;
	ScrollView scrollView;
	TextView infoView;
	
	public int screenWidth,screenHeight;	

	AppContext host;
	TextStore activity;

	private SurfaceHolder sh;	
	PageHost.ListPanel menuButton;
	PageHost.ListPanel alternateButton;
	PageHost.ListPanel altDefaultButton;
	
	/**
	 * Builds and shows a nine-entry action menu for item textIndex of assemTextList. Nothing is
	 * shown when the item list or the entry is null. Any exception, including a null
	 * assemTextList, is printed and swallowed.
	 */
	void showItemMenu(int textIndex)
	{
		try
		{
			AppUtils.ItemList items=assemTextList.getItems();
			if(items!=null)
			{
				final int selectedIndex=textIndex;
				String text=items.get(textIndex);
				if(text!=null)
				{
					// activeDialog is reassigned before the buttons are built, so the handlers
					// that release activeDialog close this menu.
					activeDialog=replaceDialog(activeDialog);
					
					String displayText=null;
					// Only the header is shortened. For example, an 80-character item shows its
					// first 50 characters plus "...", while an item of exactly 50 characters shows
					// unchanged.
					if(text.length()>50)
						displayText=text.substring(0, 50)+"...";
					else displayText=text;

					// The size must match the highest menus index used below (0 to 8). A new
					// button needs a larger array.
					View[] menus=new View[9];
					
					menus[0]=v.createTextView("* Line number: "+selectedIndex+"\n* selected item:\n\n"+displayText+"\n");
					
					AppUtils.ActionButton goToFirst=new AppUtils.ActionButton(activity,"\u2191 Go to first item");
					goToFirst.setup();

					goToFirst.handler=new AppUtils.ActionHandler();
					goToFirst.handler.args=new AppUtils.Bundle2<>();
					goToFirst.handler.args.set(0,selectedIndex);
					goToFirst.handler.listener =new AppUtils.ClickListener(){

							@Override
							public void onTouchEvent(AppUtils.Bundle2<Object> args)
							{
								try
								{
									if(assemTextList!=null)
									{
										if(activeDialog!=null){
											activeDialog.release();activeDialog=null;}
										int intValue=(int)args.get(0);

										// Index above 100 disables entry 0 of the list, and 100 or
										// less enables it.
										if(intValue>100)
											assemTextList.setItemEnabled(0,false);
										else 
											assemTextList.setItemEnabled(0,true);

									}
								}
								catch (Exception e)
								{e.printStackTrace();}
							}
						};

					menus[1]=goToFirst.view;
					
					AppUtils.ActionButton delItem=new AppUtils.ActionButton(activity,"delete");
					delItem.setup();
					
					delItem.handler=new AppUtils.ActionHandler();
					delItem.handler.args=new AppUtils.Bundle2<>();
					delItem.handler.args.set(0,selectedIndex);
					// Slot 1 holds the truncated header text, so the confirmation shows at most 50
					// characters plus "...".
					delItem.handler.args.set(1,displayText);
					delItem.handler.listener =new AppUtils.ClickListener(){

							@Override
							public void onTouchEvent(AppUtils.Bundle2<Object> args)
							{
								try
								{
									int intValue=(int)args.get(0);
									String textValue=(String)args.get(1);

									final OptionDialog od=new OptionDialog(activity);

									View[] views=new View[2];

									views[0]=v.createTextView("* line num: "+intValue+"\n\n* target item:\n\n"+textValue+"\n\n* To delete this item, check \"Confirm Delete\" and select the Delete menu\n");
									CheckBox cs=v.createCheckBox("\uc0ad\uc81c \ud655\uc778(Confirm Delete)");
									views[1]=cs;

									od.negativeCallback=new AppUtils.ActionHandler();

									od.negativeCallback.listener=new AppUtils.ClickListener(){

											@Override
											public void onTouchEvent(AppUtils.Bundle2<Object> args)
											{
												try
												{

													// The callback expects the confirmation CheckBox in
													// its own args slot 0. A null there does nothing at
													// all.
													CheckBox cs=(CheckBox) args.get(0);
													if(cs!=null)
													{
														if(cs.isChecked())
														{
															// Removal also requires isRemovable. The menu is
															// still closed when the box is checked, even if
															// nothing was removed.
															if (assemTextList.isRemovable(intValue)) { 
																assemTextList.removeItem(intValue);
																new DialogBuilder(host.context).showToastDelayed("Success: deleted");
															}

															if(activeDialog!=null){
																activeDialog.release();activeDialog=null;}
														}else{
															host.showMessage("Cancel deletion because the deletion confirmation did not check");
														}
													}
												}
												catch (Exception e)
												{e.printStackTrace();}
											}

										};

									od.showDialog(false,0,"Final confirmation of deletion","cancel","delete",null,views);

								}
								catch (Exception e)
								{e.printStackTrace();}
							}

						};

					menus[2]=delItem.view;

					AppUtils.ActionButton editItem=new AppUtils.ActionButton(activity,"edit");
					editItem.setup();
					
					editItem.handler=new AppUtils.ActionHandler();
					editItem.handler.args=new AppUtils.Bundle2<>();
					editItem.handler.args.set(0,selectedIndex);
					editItem.handler.args.set(1,text);
					editItem.handler.listener =new AppUtils.ClickListener(){

							@Override
							public void onTouchEvent(AppUtils.Bundle2<Object> args)
							{
								try
								{
									int intValue=(int)args.get(0);
									String textValue=(String)args.get(1);

									final OptionDialog od=new OptionDialog(activity);

									View[] views=new View[2];

									views[0]=v.createTextView("* Save after editing");

									EditText edit=v.createEditText(" [ Edit text ]");
									edit.setText(textValue);
									AppUtils.applyEditTextStyle(edit);

									views[1]=edit;

									od.negativeCallback=new AppUtils.ActionHandler();
									od.negativeCallback.args=new AppUtils.Bundle2<>();
									// Slot 1 carries the index. Slot 0 is read back in the
									// callback as the edited text.
									od.negativeCallback.args.set(1,intValue);
									od.negativeCallback.listener =new AppUtils.ClickListener(){

											@Override
											public void onTouchEvent(AppUtils.Bundle2<Object> args)
											{
												try
												{
													String edittedText=(String)args.get(0);
													int intValue=(int)args.get(1);

													// A null result means the replace succeeded. Any
													// other value is shown as the error text.
													String result=assemTextList.replaceItem(intValue,edittedText);
													if(result==null)
													{
														String[] texts=AppUtils.toArray(assemTextList.getItems().entries);
														// showTextItems is given every entry after the edit.
														// A null return is the success case, and any other
														// return is displayed as the error.
														String msg=showTextItems(texts);
														if(msg==null)
														{
															assemTextList.removeItem(intValue);

															host.showMessage("Editing Success: Saved");

															// Reopens the menu on the same index after saving.
															showItemMenu(intValue);

														}else{
															new DialogBuilder(host.context).showDelayedDialog(true,"error",msg,"confirm");
														}
													}else{
														new DialogBuilder(host.context).showDelayedDialog(true,"error",result,"confirm");
													}


												}
												catch (Exception e)
												{e.printStackTrace();}
											}

										};

									od.showDialog(true,0,"edit","cancel","save",null,views);
								}
								catch (Exception e)
								{e.printStackTrace();}
							}
						};

					menus[3]=editItem.view;

					AppUtils.ActionButton saveToWav=new AppUtils.ActionButton(activity,"Save as WAV");
					saveToWav.setup();
					
					saveToWav.handler=new AppUtils.ActionHandler();
					saveToWav.handler.args=new AppUtils.Bundle2<>();
					// Saving uses the full item text, not the shortened header.
					saveToWav.handler.args.set(0,text);
					saveToWav.handler.listener =new AppUtils.ClickListener(){

							@Override
							public void onTouchEvent(AppUtils.Bundle2<Object> args)
							{
								try
								{
									String text=(String)args.get(0);
									askFileName(text);
								}
								catch (Exception e)
								{e.printStackTrace();}
							}
						};

					menus[4]=saveToWav.view;
					
					AppUtils.ActionButton replaceWord=new AppUtils.ActionButton(activity,"replace word");
					replaceWord.setup();
					
					replaceWord.handler=new AppUtils.ActionHandler();
					replaceWord.handler.args=new AppUtils.Bundle2<>();
					replaceWord.handler.args.set(0,selectedIndex);
					replaceWord.handler.listener =new AppUtils.ClickListener(){

							@Override
							public void onTouchEvent(AppUtils.Bundle2<Object> args)
							{
								try
								{
									int intValue=(int)args.get(0);

									final OptionDialog od=new OptionDialog(activity);

									View[] views=new View[4];

									views[0]=v.createTextView("Replace one word with another in all items in the assem list");

									final EditText edit1=v.createEditText(" [ exist word ]");						
									views[1]=edit1;
									
									final EditText edit2=v.createEditText(" [ new word ]");						
									views[2]=edit2;	

									AppUtils.ActionButton actionButton=new AppUtils.ActionButton(activity,"replace");
									actionButton.setup();
									
									actionButton.handler=new AppUtils.ActionHandler();
									actionButton.handler.args=new AppUtils.Bundle2<>();
									actionButton.handler.args.set(0,edit1);
									actionButton.handler.args.set(1,edit2);
									actionButton.handler.args.set(2,od);

									actionButton.handler.listener =new AppUtils.ClickListener(){

											@Override
											public void onTouchEvent(AppUtils.Bundle2<Object> args)
											{
												try
												{
													EditText edit1=(EditText) args.get(0);
													EditText edit2=(EditText) args.get(1);
													OptionDialog myDialog=(OptionDialog) args.get(2);

													String from=AppUtils.readText(edit1);
													if(AppUtils.isEmptyText(from))
													{
														host.showMessage("Fail: Nothing entered");
													}else{
														String to=AppUtils.readText(edit2);
														// A null replacement becomes empty, so the word is
														// removed from each item.
														if(to==null)to="";

														AppUtils.ItemList itemList=assemTextList.getItems();
														if(itemList==null)
														{
															host.showUndefinedError(7234);
														}else{
															int updatedCount=0;
															int sz=itemList.size();
															// Records the first changed item and stays -1 if
															// none changed. It shadows the menu's selectedIndex.
															int selectedIndex=-1;
															for(int i=0;i<sz;i++){
																String text=itemList.get(i);
																if(text!=null)
																{
																	String replaced=AppUtils.replaceWord(text,from,to);
																	// A non-null result counts as a change. Null leaves
																	// the item untouched and uncounted.
																	if(replaced!=null){
																		itemList.set(i,replaced);
																		if(selectedIndex==-1)selectedIndex=i;
																		updatedCount++;}

																}

															}

															if(updatedCount>0)
															{

																String[] value=itemList.toArray();
																if(value==null)
																{
																	host.showUndefinedError(7235);
																}else{																	

																	String msg=showTextItems(value);
																	if(msg==null)
																	{
																		
																		// Acts only on the first changed index, not on every
																		// updated item.
																		if(selectedIndex>=0)
																			assemTextList.removeItem(selectedIndex);

																		new DialogBuilder(host.context).showToastDelayed("Success: replaced count "+updatedCount);
																		if(myDialog!=null){
																			myDialog.release();}

																		if(activeDialog!=null){
																			activeDialog.release();activeDialog=null;}

																	}else{
																		new DialogBuilder(host.context).showDelayedDialog(true,"fail",msg,"confirm");
																	}

																}
															}else{
																host.showMessage("No word to replace");
															}
														}
													}
												}
												catch (Exception e)
												{e.printStackTrace();}
											}
										};

									views[3]=actionButton.view;

									// No positive button: the replace action is the embedded
									// button. On failure this dialog stays open for another try,
									// and on success both it and the item menu are released.
									od.showDialog(false,0,"Replace Word","cancel",null,null,views);

								}
								catch (Exception e)
								{e.printStackTrace();}
							}
						};

					menus[5]=replaceWord.view;

					AppUtils.ActionButton replacePronounce=new AppUtils.ActionButton(activity,"Correct pronunciation");
					replacePronounce.setup();
					
					replacePronounce.handler=new AppUtils.ActionHandler();
					replacePronounce.handler.args=new AppUtils.Bundle2<>();
					replacePronounce.handler.args.set(0,selectedIndex);
					replacePronounce.handler.args.set(1,text);
					replacePronounce.handler.listener =new AppUtils.ClickListener(){

							@Override
							public void onTouchEvent(AppUtils.Bundle2<Object> args)
							{
								try
								{
									int intValue=(int)args.get(0);
									String textValue=(String)args.get(1);

									// the manual is shown unless dscm.dat holds 1 ("don't look again")
									boolean bShowManual= !AppUtils.fileExists(host.externalDirPath+"dscm.dat") || AppUtils.readIntAt(host.externalDirPath+"dscm.dat",0)!=1;

									if(bShowManual){
										OptionDialog od=new OptionDialog(activity);

										od.negativeCallback=new AppUtils.ActionHandler();

										od.negativeCallback.listener =new AppUtils.ClickListener(){
												@Override
												public void onTouchEvent(AppUtils.Bundle2<Object> args){
													try{
														// On failure the returned text is shown as the error
														// dialog.
														String result=AppUtils.readFileText((byte)1,host.externalDirPath,"dscm.dat",0);
														if(AppUtils.isSuccessResult(result)){
															host.showMessage("Success: Saved the pronunciation correction manual so that it does not appear again");	
														}else{
															host.showErrorDialog(result);	
														}

													}catch(Exception ex){
														ex.printStackTrace();
													}
												}
											};


											String manual="* Pronunciation correction manual\n"+
											"The pronunciation correction function is used to make the subtitles and voices displayed in the slide mode different.\n"+
											"For example, in subtitles, you can make it appear as \"ASAP\" and voice pronunciation as \"as soon as possible\".\n\n"+
											"# How to use\nFind and hold the word you want to pronounce on the whiteboard and select the string.\n"+
											"When the desired string is selected, click the Bunny button.\n"+
											"Check if the selected string is correct and correct it and input the string to pronounce.\n"+
											"If the selected string is not displayed in the selected string, cancel it and copy the target string itself to the clipboard.\n"+
											"Paste the string into the message box that comes out by pressing the rabbit button again and proceed to the next step.\n"+
											"If the correction is successful, the string is wrapped with <cp> ~ </cp> tags.\n"+
											"The content of <from> in the <cp> tag is the string to be shown in the subtitles, and the content of <to> is the string to be pronounced in real speech.\n"+
											"For example, after correction, the string\n"+
											"<cp><from>ASAP</from><to>as soon as possible</to></cp>\n"+
											"If it is like this\n"+
											"In subtitles, it is shown as \"ASAP\" and voice pronunciation is played as \"as soon as possible\".\n"+											
											"The tag strings <cp>, <from>, <to>, etc. are not output in voice and are not displayed in subtitles.\n"+
											"\n-End-";

											od.showDialog(false,null,manual,"close","Don't look at the manual again");
										}



										// Only one read-along bubble may exist, so the previous
										// one is released before a new one is built.
										if(layout != null)
										{
											layout.release();
											layout = null;
										}

										// Looked up once and then cached in the fields for later
										// bubbles.
										if(container==null)container=(RelativeLayout)activity.findViewById(R.id.toplayout);
										if(scrollView==null)scrollView=(ScrollView)activity.findViewById(R.id.scrollview);
										if(infoView==null)infoView=(TextView)activity.findViewById(R.id.tvinsv);

										PageHost.ListPanel parentLayer=null;
										// alternateButton is the parent only when altDefaultButton
										// exists. Otherwise, or if alternateButton is null,
										// bottomLayer is used. A null result here ends the handler
										// at createIconButton.
										if(altDefaultButton!=null)parentLayer=alternateButton;
										if(parentLayer==null)parentLayer=bottomLayer;

										int top=percentOf(screenHeight,56)-0;

										layout = new ReadAlongTextManager(sh,activity,activity.rootLayout,container,scrollView,infoView);
										layout.setPosition(0.0F,top);
										layout.showBubble(percentOf(screenHeight,37),percentOf(screenHeight,2), Color.BLACK,false,R.drawable.whiteboard,parentLayer);

										// The bubble starts from the unshortened item text.
										layout.setText(textValue);
										layout.attachTouchListeners();

										// Released first so repeated corrections never stack menu
										// buttons.
										if(menuButton!=null){menuButton.release();menuButton=null;}

										menuButton=parentLayer.createIconButton(R.drawable.btn_menu,percentOf(screenWidth,40),percentOf(screenHeight,20));
										// Places the button above the bubble's top edge, offset by
										// the button's width.
										menuButton.setLocation(0,top-menuButton.getWidth());

										menuButton.setOnClickListener(new AppUtils.ClickListener(){
												@Override
												public void onTouchEvent(AppUtils.Bundle2<Object> args){
													try{
														if(assemTextList!=null)		
														{
															// With assemText2 set, the user chooses between
															// playing and correcting. Without it, correction
															// starts directly.
															if(assemText2!=null)
															{
																OptionDialog od=new OptionDialog(activity);

																od.positiveCallback=new AppUtils.ActionHandler();
																od.positiveCallback.listener =new AppUtils.ClickListener(){
																		@Override
																		public void onTouchEvent(AppUtils.Bundle2<Object> args){
																			try{

																				// Reads the bubble's current text, so edits made in
																				// the bubble are what gets spoken.
																				String txt=layout.getText();
																				speakText(txt);

																			}catch(Exception ex){
																				ex.printStackTrace();
																			}
																		}
																	};

																od.negativeCallback=new AppUtils.ActionHandler();
																od.negativeCallback.listener =new AppUtils.ClickListener(){
																		@Override
																		public void onTouchEvent(AppUtils.Bundle2<Object> args){
																			// intValue is the index captured from the enclosing
																			// correction handler.
																			correctItem(intValue);
																		}
																	};

																od.showDialog(false,null,null,"play","correct","cancel");


															}else{
																correctItem(intValue);
															}
														}else{
															host.showMessage("Fail: assem text list not found");
														}
													}catch(Exception e){
														e.printStackTrace();
													}
												}										
											});

										// Runs after the bubble and menu button exist.
										reorderPrimary();
										reorderSecondary();

										// Closes only the item menu. The manual dialog is not held
										// in activeDialog and stays open.
										if(activeDialog!=null){
											activeDialog.release();activeDialog=null;}
									}
									catch (Exception e)
									{e.printStackTrace();}
								}
							};

						menus[6]=replacePronounce.view;

						CheckBox checkBox2=v.createCheckBox("Speaking option:\nPlay from selection to end");
						menus[7]=checkBox2;

						AppUtils.ActionButton speak=new AppUtils.ActionButton(activity,"speaking");
						speak.setup();
						
						speak.handler=new AppUtils.ActionHandler();
						speak.handler.args=new AppUtils.Bundle2<>();
						speak.handler.args.set(0,selectedIndex);
						speak.handler.args.set(1,checkBox2);
						speak.handler.args.set(2,text);
						speak.handler.listener =new AppUtils.ClickListener(){

								@Override
								public void onTouchEvent(AppUtils.Bundle2<Object> args)
								{
									try
									{
										// Without a TTS engine the button silently does nothing.
										if(activity!=null&&activity.ttsEngine!=null)
										{
											int intValue=(int)args.get(0);
											CheckBox checkBox2=(CheckBox) args.get(1);
											// A missing checkbox is treated as unchecked.
											boolean b = checkBox2!=null ? checkBox2.isChecked() : false;
											String text=(String)args.get(2);

											// Checked: playback runs from this index to the end
											// and the menu closes. Unchecked: only this item is
											// spoken and the menu stays open.
											if(b){

												startPlayback(intValue);

												host.showMessage("Play: From selection to end");

												if(activeDialog!=null){
													activeDialog.release();activeDialog=null;}

											}else{
												speakText(text);
											}

										}
									}
									catch (Exception e)
									{
										e.printStackTrace();
										AppUtils.logError(e);}
								}
							};

						menus[8]=speak.view;
						


						// The menu has only a "close" button. Each action lives in its own
						// embedded button.
						activeDialog.showDialog(false, 0, null, "close",null, null, menus);
					}
				}
			
		}catch(Exception e){e.printStackTrace();}
	}
}

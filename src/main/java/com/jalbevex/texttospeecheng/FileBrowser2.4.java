package com.jalbevex.texttospeecheng;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;

public class FileBrowser2
{
  public FileUtils.Request primaryEntry;
  public FileUtils.Request currentItem;
  public FileUtils.Request locationItem;
  /**
   * One-shot action fired by the next list dialog's show callback, used to show results after a
   * reload.
   */
  private FileUtils.Request currentEntry;
  /**
   * Clipboard for copy and move: the source folder, with the chosen names below. Cleared after
   * each paste.
   */
  private String copySourceDir;
  private String[] copySourceNames;
  /**
   * Remembered start folder. ".." is not offered there, and the location titles are hidden while
   * it is set.
   */
  private String currentPath;
  private String[] fileNames;
  /**
   * True selects the size order in the sort options.
   */
  private boolean naturalSort;
  private FileUtils.ExplorerListView listDialog;
  private AlertDialogHelper currentDialog;
  private FileUtils.ActionButton itemHolder;
  private TtsSettingsActivity activity;
  /**
   * When true, image rows show decoded thumbnails.
   */
  private boolean keepOriginal;
  /**
   * True once selection mode has been turned on.
   */
  private boolean dirty;
  /**
   * Selection for each row, indexed like fileNames and including the ".." rows.
   */
  private boolean[] checkedStates;
  public FileUtils.Request audioEntry;
  /**
   * Row of the folder last entered, used to scroll back after "..".
   */
  private int position;
  /**
   * Set when the thumbnail setting changes, so closing the menu reloads the list.
   */
  private boolean animating;
  /**
   * Set by a ".." tap so that the next list scrolls to position.
   */
  private boolean loading;
  /**
   * True while the pending paste is a move rather than a copy.
   */
  private boolean ignoreCase;

  /**
   * Counters for one tally: folders, files, entries that are neither, and total bytes as a long.
   * accumulate ignores null, so a missing result adds nothing.
   */
  class FileStats
  {
    public int otherCount;
    public int dirCount;
    public int fileCount;
    public long totalSize;

    public void reset()
    {
      otherCount = 0;
      fileCount = 0;
      dirCount = 0;
      totalSize = 0L;
    }

    public int getTotalCount()
    {
      return dirCount + fileCount + otherCount;
    }

    public void accumulate(FileStats other)
    {
      if (other != null) {
        dirCount += other.dirCount;
        fileCount += other.fileCount;
        otherCount += other.otherCount;
        totalSize += other.totalSize;
      }
    }
  }

  /**
   * Running totals for one paste. The paste loop creates it when a rename or failure needs
   * recording, and copyFolder receives and returns it. A null list means nothing of that kind
   * happened.
   */
  private class CopyResult
  {
    FileUtils.StringList errorPaths;
    int errorCount;
    int copiedCount;
    int copiedFolderCount;
    int existingFolderCount;
    FileUtils.StringList renamedPaths;
  }

  /**
   * Outcome of deleting the sources of a move. Each list stays null when it would be empty, and
   * the summary prints only the non-null ones.
   */
  private class DeleteReport
  {
    FileUtils.StringList failedPaths;
    FileUtils.StringList failedOthers;
    FileUtils.StringList deletedPaths;
  }

  /**
   * Opens a list dialog for folder p. keeporiginal sets whether image rows get thumbnails.
   * remember stores p as currentPath, the start folder above which ".." is not offered; while it
   * is set, the dialog titles leave out the location. Every change made through these dialogs ends
   * by calling browseDirectory again to rebuild the list.
   */
  public void browseDirectory(final String p, boolean keeporiginal, boolean remember)
  {
    keepOriginal = keeporiginal;
    if (remember) {
      currentPath = p;
    }
    // Listing, sorting and dialog building run on a new thread for each call. The runOnUiThread
    // calls below post explicitly to the UI thread. Every reload from a handler starts another
    // such thread.
    new Thread() {
      @Override
      public void run() {
        try {
          File rootFolder = new File(p);
          if (rootFolder.isDirectory()) {
            AppHelper helper = AppHelper.getInstance();
            // File.list() returns null when the folder can't be read or an I/O error occurs, and
            // an empty array for an empty folder. Only null exits here.
            String[] filelist = rootFolder.list();
            // An unreadable folder closes the browser the same way as an empty start folder.
            if (filelist == null) {
              helper.showMessage("No data was saved.\nExit the navigation.");
              if (primaryEntry != null) {
                primaryEntry.fire();
              }
              reset();
              return;
            }
            // Sorting happens before the ".." rows are added, so they stay at both ends whatever
            // the order.
            sortDirectoryEntries(p, filelist);
            // A listing of the remembered start folder gets no ".." rows, so the user cannot climb
            // above it. Any other folder gets ".." at the top and, when it has entries, again at
            // the bottom. For example ["a","b"] becomes ["..","a","b",".."], and an empty folder
            // becomes [".."]. A capacity of length + 2 covers both rows.
            boolean isRoot = true;
            if (currentPath != null && FileUtils.equalsText(p, currentPath)) {
              isRoot = false;
            }
            if (isRoot) {
              FileUtils.StringList alllist = new FileUtils.StringList(filelist.length + 2);
              alllist.add("..");
              if (FileUtils.isNotEmpty(filelist)) {
                alllist.addAll(filelist);
                alllist.add("..");
              }
              fileNames = alllist.toArray();
            } else {
              fileNames = filelist;
            }
            // fileNames is empty only for the remembered start folder when it has no entries. That
            // case closes the browser in the else branch below.
            if (FileUtils.isNotEmpty(fileNames)) {
              if (currentDialog != null) {
                currentDialog.reset();
              }
              currentDialog = new AlertDialogHelper(activity);
              LinearLayout toolPanel = new LinearLayout(activity);
              FileUtils.ActionButton optionButton = new FileUtils.ActionButton(activity, "menu");
              optionButton.init();
              optionButton.handler = new FileUtils.Request();
              optionButton.handler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> e) {
                  try {
                    AppHelper helper = AppHelper.getInstance();
                    AlertDialogHelper dialog = new AlertDialogHelper(activity);
                    ViewFactory viewFactory = new ViewFactory(activity);
                    int argpos = 0;
                    // Eight slots cover the largest menu. In selection mode that is the location
                    // text plus six buttons. Otherwise it is the location text, the thumbnail
                    // setting, new folder, and the order label, radio group and location button.
                    View[] dialogChild = new View[8];
                    if (currentPath == null) {
                      dialogChild[argpos++] = viewFactory.createTextView("* Current Location:" + p);
                    }
                    // dirty means selection mode, turned on by "Select File". In that mode the
                    // menu offers bulk actions; otherwise it offers settings, new folder, and
                    // paste or the sort options.
                    if (dirty) {
                      String[] selectedNames = getSelectedNames();
                      // Folder information is offered only when exactly one entry is selected and
                      // that entry is a folder.
                      if (FileUtils.isNotEmpty(selectedNames) && selectedNames.length == 1) {
                        File selectedFile = new File(p + "/" + selectedNames[0]);
                        if (selectedFile.isDirectory()) {
                          FileUtils.ActionButton totalInfo = new FileUtils.ActionButton(activity, "View folder information");
                          totalInfo.init();
                          totalInfo.handler = new FileUtils.Request();
                          totalInfo.handler.args = new FileUtils.ArgList<Object>();
                          totalInfo.handler.args.put(0, p + "/" + selectedNames[0]);
                          totalInfo.handler.listener = new FileUtils.TouchListener() {
                            @Override
                            public void onTouchEvent(FileUtils.ArgList<Object> e) {
                              try {
                                String folderPath = (String) e.get(0);
                                FileStats stats = new FileStats();
                                FileStats result = countEntries(folderPath, stats);
                                AlertDialogHelper dialog = new AlertDialogHelper(activity);
                                ViewFactory viewFactory = new ViewFactory(activity);
                                View[] dialogChild = new View[1];
                                StringBuilder builder = new StringBuilder();
                                if (result.dirCount > 0) {
                                  builder.append("Total folders: " + result.dirCount);
                                }
                                builder.append("\nTotal Files: " + result.fileCount);
                                if (result.otherCount > 0) {
                                  builder.append("\nUnclear Item Count: " + result.otherCount);
                                }
                                int totalCount = result.getTotalCount();
                                builder.append("\n\n* Total Entries: " + totalCount);
                                long totalSize = result.totalSize;
                                // formatSizeInfo gives the byte count text at 0 and an optional
                                // readable size at 1. A null result skips the size line.
                                String[] display = formatSizeInfo(totalSize);
                                if (display != null) {
                                  builder.append("\n\n* Total Size: " + display[0] + " bytes");
                                  if (display[1] != null) {
                                    builder.append(" (" + display[1] + ")");
                                  }
                                }
                                dialogChild[0] = viewFactory.createTextView(builder.toString());
                                dialog.showDialog(false, 0, null, "close", null, null, dialogChild);
                              } catch (Exception ex) {
                                ex.printStackTrace();
                              }
                            }
                          };
                          dialogChild[argpos++] = totalInfo.view;
                        }
                      }
                      FileUtils.ActionButton selectAll = new FileUtils.ActionButton(activity, "Select all");
                      selectAll.init();
                      selectAll.handler = new FileUtils.Request();
                      selectAll.handler.args = new FileUtils.ArgList<Object>();
                      selectAll.handler.args.put(0, dialog);
                      selectAll.handler.listener = new FileUtils.TouchListener() {
                        @Override
                        public void onTouchEvent(FileUtils.ArgList<Object> e) {
                          try {
                            AlertDialogHelper dialog = (AlertDialogHelper) e.get(0);
                            dialog.reset();
                            // Both the backing array and the visible boxes are updated. Rows off
                            // screen are redrawn from checkedStates when they are bound again, so
                            // setting only the boxes would lose the change on scroll.
                            if (checkedStates != null) {
                              for (int i = 0; i < checkedStates.length; i++) {
                                checkedStates[i] = true;
                              }
                            }
                            CheckBox[] listcheck = findCheckBoxes(p, listDialog.listView);
                            if (listcheck != null) {
                              for (int i = 0; i < listcheck.length; i++) {
                                if (listcheck[i] != null) {
                                  listcheck[i].setChecked(true);
                                }
                              }
                            }
                          } catch (Exception ex) {
                            ex.printStackTrace();
                          }
                        }
                      };
                      dialogChild[argpos++] = selectAll.view;
                      FileUtils.ActionButton deselectAll = new FileUtils.ActionButton(activity, "Deselect all");
                      deselectAll.init();
                      deselectAll.handler = new FileUtils.Request();
                      deselectAll.handler.args = new FileUtils.ArgList<Object>();
                      deselectAll.handler.args.put(0, dialog);
                      deselectAll.handler.listener = new FileUtils.TouchListener() {
                        @Override
                        public void onTouchEvent(FileUtils.ArgList<Object> e) {
                          try {
                            AlertDialogHelper dialog = (AlertDialogHelper) e.get(0);
                            dialog.reset();
                            if (checkedStates != null) {
                              for (int i = 0; i < checkedStates.length; i++) {
                                checkedStates[i] = false;
                              }
                            }
                            CheckBox[] listcheck = findCheckBoxes(p, listDialog.listView);
                            if (listcheck != null) {
                              for (int i = 0; i < listcheck.length; i++) {
                                if (listcheck[i] != null) {
                                  listcheck[i].setChecked(false);
                                }
                              }
                            }
                          } catch (Exception ex) {
                            ex.printStackTrace();
                          }
                        }
                      };
                      dialogChild[argpos++] = deselectAll.view;
                      FileUtils.ActionButton deleteItems = new FileUtils.ActionButton(activity, "Delete selection");
                      deleteItems.init();
                      deleteItems.handler = new FileUtils.Request();
                      deleteItems.handler.args = new FileUtils.ArgList<Object>();
                      deleteItems.handler.args.put(0, dialog);
                      // These are the names that were selected when the menu opened. Move and copy
                      // read the selection at tap time instead.
                      deleteItems.handler.args.put(1, selectedNames);
                      deleteItems.handler.listener = new FileUtils.TouchListener() {
                        @Override
                        public void onTouchEvent(FileUtils.ArgList<Object> e) {
                          try {
                            AppHelper helper = AppHelper.getInstance();
                            AlertDialogHelper dialog = (AlertDialogHelper) e.get(0);
                            dialog.reset();
                            String[] selectedNames = (String[]) e.get(1);
                            if (FileUtils.isEmpty(selectedNames)) {
                              helper.showMessage("No file or folder selected");
                            } else {
                              // classifyEntries splits the names into folders at 0, files at 1 and
                              // other entries at 2. A null result ends the delete without a
                              // message.
                              FileUtils.ArgList types = classifyEntries(p, selectedNames);
                              if (types != null) {
                                String[] dirs = (String[]) types.get(0);
                                String[] files = (String[]) types.get(1);
                                String[] others = (String[]) types.get(2);
                                AlertDialogHelper dialog2 = new AlertDialogHelper(activity);
                                ViewFactory viewFactory = new ViewFactory(activity);
                                View[] dialogChild = new View[1];
                                StringBuilder builder = new StringBuilder();
                                FileStats stats = new FileStats();
                                if (FileUtils.isNotEmpty(dirs)) {
                                  builder.append("* Caution!\nThe item you want to delete contains a folder.\nWhen you delete a folder, all folders and files inside the folder are deleted.\nIf you accidentally delete a folder or file, it cannot be restored.\nMake sure that the folder or file you want to delete is correct.");
                                  if (dirs.length == 1) {
                                    builder.append("\n\n* Delete Destination Folder: 1");
                                  } else {
                                    builder.append("\n\n* List of folders to delete: " + dirs.length);
                                  }
                                  // One counter is reset and refilled for each folder. dirCount++
                                  // counts the folder itself along with its contents before the
                                  // counter is added to the totals.
                                  FileStats counter = new FileStats();
                                  for (int i = 0; i < dirs.length; i++) {
                                    if (dirs[i] == null) {
                                      continue;
                                    }
                                    counter.reset();
                                    counter = countEntries(p + "/" + dirs[i], counter);
                                    counter.dirCount++;
                                    builder.append("\n/" + dirs[i] + "/ file count: " + counter.fileCount);
                                    stats.accumulate(counter);
                                  }
                                } else if (FileUtils.isNotEmpty(files)) {
                                  builder.append("* Caution!\nIf you accidentally delete a file, it cannot be restored again.\nPlease make sure that the file you want to delete is correct.");
                                }
                                if (FileUtils.isNotEmpty(files)) {
                                  String list = FileUtils.joinLines(files);
                                  if (files.length == 1) {
                                    builder.append("\n\n* Delete Destination File: 1\n" + list);
                                  } else {
                                    builder.append("\n\n* List of files to delete: " + files.length + "\n" + list);
                                  }
                                  stats.fileCount += files.length;
                                }
                                if (FileUtils.isNotEmpty(others)) {
                                  String list = FileUtils.joinLines(others);
                                  builder.append("\n\n* items to be deleted: " + others.length + "\n" + list);
                                  stats.otherCount += others.length;
                                }
                                // The total counts files only, including files inside selected
                                // folders; folders and other entries are not added.
                                int totalCount = stats.fileCount;
                                builder.append("\n\n* Total number of files to be deleted: " + totalCount);
                                dialogChild[0] = viewFactory.createTextView(builder.toString());
                                dialog2.negativeCallback = new FileUtils.Request();
                                dialog2.negativeCallback.args = new FileUtils.ArgList<Object>();
                                dialog2.negativeCallback.args.put(0, dirs);
                                dialog2.negativeCallback.args.put(1, files);
                                dialog2.negativeCallback.args.put(2, others);
                                dialog2.negativeCallback.listener = new FileUtils.TouchListener() {
                                  @Override
                                  public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                    try {
                                      String[] dirsInner = (String[]) e.get(0);
                                      String[] filesInner = (String[]) e.get(1);
                                      String[] othersInner = (String[]) e.get(2);
                                      AlertDialogHelper dialog2 = new AlertDialogHelper(activity);
                                      ViewFactory viewFactory = new ViewFactory(activity);
                                      View[] dialogChild = new View[2];
                                      dialogChild[0] = viewFactory.createTextView("If you decide to delete it, check the check box below and proceed with the deletion.");
                                      CheckBox check = viewFactory.createCheckBox("Confirm deletion");
                                      dialogChild[1] = check;
                                      dialog2.negativeCallback = new FileUtils.Request();
                                      dialog2.negativeCallback.args = new FileUtils.ArgList<Object>();
                                      // Slot 0 is left free because the handler below reads the
                                      // confirmation checkbox from it. Slots 1 to 3 carry the
                                      // folders, files and other entries.
                                      dialog2.negativeCallback.args.put(1, dirsInner);
                                      dialog2.negativeCallback.args.put(2, filesInner);
                                      dialog2.negativeCallback.args.put(3, othersInner);
                                      dialog2.negativeCallback.listener = new FileUtils.TouchListener() {
                                        @Override
                                        public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                          try {
                                            AppHelper helper = AppHelper.getInstance();
                                            CheckBox check = (CheckBox) e.get(0);
                                            if (check != null) {
                                              if (check.isChecked()) {
                                                String[] dirsDeep = (String[]) e.get(1);
                                                String[] filesDeep = (String[]) e.get(2);
                                                String[] othersDeep = (String[]) e.get(3);
                                                // Other entries and files are deleted first, then
                                                // folders with everything inside them. Entries
                                                // already gone are skipped. count adds what
                                                // File.delete removed plus whatever deleteRecursive
                                                // reports for each folder.
                                                int count = 0;
                                                if (othersDeep != null) {
                                                  for (int i = 0; i < othersDeep.length; i++) {
                                                    File dirpath = new File(p + "/" + othersDeep[i]);
                                                    if (dirpath.exists()) {
                                                      if (dirpath.delete()) {
                                                        count++;
                                                      }
                                                    }
                                                  }
                                                }
                                                if (filesDeep != null) {
                                                  for (int i = 0; i < filesDeep.length; i++) {
                                                    File dirpath = new File(p + "/" + filesDeep[i]);
                                                    if (dirpath.exists()) {
                                                      if (dirpath.delete()) {
                                                        count++;
                                                      }
                                                    }
                                                  }
                                                }
                                                if (dirsDeep != null) {
                                                  for (int i = 0; i < dirsDeep.length; i++) {
                                                    String dirpath = p + "/" + dirsDeep[i];
                                                    if (new File(dirpath).exists()) {
                                                      count += deleteRecursive(dirpath);
                                                    }
                                                  }
                                                }
                                                // Any removal counts as success, so a partly failed
                                                // delete still reports the number that were removed.
                                                if (count > 0) {
                                                  helper.showMessage("Success: Deleted " + count + " items");
                                                  clearItemDialogs();
                                                  browseDirectory(p);
                                                } else {
                                                  helper.showUndefinedError(4326, "Deletion failed");
                                                }
                                              } else {
                                                helper.showInfoDialog("The deletion was canceled because the deletion was not confirmed.\nIf you want to delete it, check the delete confirmation check box and proceed with the deletion.");
                                              }
                                            }
                                          } catch (Exception ex) {
                                            ex.printStackTrace();
                                          }
                                        }
                                      };
                                      dialog2.showDialog(false, 0, "Final confirmation", "cancel", "delete", null, dialogChild);
                                    } catch (Exception ex) {
                                      ex.printStackTrace();
                                    }
                                  }
                                };
                                dialog2.showDialog(false, 0, null, "cancel", "delete", null, dialogChild);
                              }
                            }
                          } catch (Exception ex) {
                            ex.printStackTrace();
                          }
                        }
                      };
                      dialogChild[argpos++] = deleteItems.view;
                      FileUtils.ActionButton moveItems = new FileUtils.ActionButton(activity, "Move");
                      moveItems.init();
                      moveItems.handler = new FileUtils.Request();
                      moveItems.handler.args = new FileUtils.ArgList<Object>();
                      moveItems.handler.args.put(0, dialog);
                      moveItems.handler.listener = new FileUtils.TouchListener() {
                        @Override
                        public void onTouchEvent(FileUtils.ArgList<Object> e) {
                          try {
                            AppHelper helper = AppHelper.getInstance();
                            AlertDialogHelper dialog = (AlertDialogHelper) e.get(0);
                            dialog.reset();
                            String[] selectedNames = getSelectedNames();
                            if (FileUtils.isEmpty(selectedNames)) {
                              helper.showMessage("No file or folder selected");
                            } else {
                              // Move and copy share one clipboard: the chosen names and their
                              // folder. ignoreCase true marks the pending paste as a move, so the
                              // sources are deleted after copying; copy sets it false.
                              copySourceNames = selectedNames;
                              copySourceDir = p;
                              resetCheckboxes(itemHolder);
                              ignoreCase = true;
                              helper.showMessage("Paste it after moving to the folder to be moved");
                            }
                          } catch (Exception ex) {
                            ex.printStackTrace();
                          }
                        }
                      };
                      dialogChild[argpos++] = moveItems.view;
                      FileUtils.ActionButton copyItems = new FileUtils.ActionButton(activity, "Copy");
                      copyItems.init();
                      copyItems.handler = new FileUtils.Request();
                      copyItems.handler.args = new FileUtils.ArgList<Object>();
                      copyItems.handler.args.put(0, dialog);
                      copyItems.handler.listener = new FileUtils.TouchListener() {
                        @Override
                        public void onTouchEvent(FileUtils.ArgList<Object> e) {
                          try {
                            AppHelper helper = AppHelper.getInstance();
                            AlertDialogHelper dialog = (AlertDialogHelper) e.get(0);
                            dialog.reset();
                            String[] selectedNames = getSelectedNames();
                            if (FileUtils.isEmpty(selectedNames)) {
                              helper.showMessage("No file or folder selected");
                            } else {
                              copySourceNames = selectedNames;
                              copySourceDir = p;
                              resetCheckboxes(itemHolder);
                              ignoreCase = false;
                              helper.showMessage("Move to the folder to be copied and paste");
                            }
                          } catch (Exception ex) {
                            ex.printStackTrace();
                          }
                        }
                      };
                      dialogChild[argpos++] = copyItems.view;
                    } else {
                      // Changing this setting sets animating, so closing the menu reloads the list
                      // to add or drop thumbnails. currentItem receives the new value in slot 0.
                      CheckBox sCheck = viewFactory.createCheckBox("image thumbnail display when browsing files\n(Increase search speed when off)");
                      if (keepOriginal) {
                        sCheck.setChecked(true);
                      }
                      // The panel hands its checkbox to the listener in slot 0.
                      CheckBoxPanel check = new CheckBoxPanel(sCheck);
                      check.item = new FileUtils.Request();
                      check.item.args = new FileUtils.ArgList<Object>();
                      check.item.listener = new FileUtils.TouchListener() {
                        @Override
                        public void onTouchEvent(FileUtils.ArgList<Object> e) {
                          try {
                            CheckBox check = (CheckBox) e.get(0);
                            if (check != null) {
                              if (check.isChecked()) {
                                keepOriginal = true;
                              } else {
                                keepOriginal = false;
                              }
                              animating = true;
                              if (currentItem != null) {
                                if (currentItem.args == null) {
                                  currentItem.args = new FileUtils.ArgList<Object>();
                                }
                                currentItem.args.put(0, keepOriginal);
                                currentItem.fire();
                              }
                            }
                          } catch (Exception ex) {
                            ex.printStackTrace();
                          }
                        }
                      };
                      dialogChild[argpos++] = sCheck;
                      FileUtils.ActionButton createDir = new FileUtils.ActionButton(activity, "Create a new folder");
                      createDir.init();
                      createDir.handler = new FileUtils.Request();
                      createDir.handler.args = new FileUtils.ArgList<Object>();
                      createDir.handler.args.put(0, dialog);
                      createDir.handler.listener = new FileUtils.TouchListener() {
                        @Override
                        public void onTouchEvent(FileUtils.ArgList<Object> e) {
                          try {
                            AlertDialogHelper dialog = (AlertDialogHelper) e.get(0);
                            AlertDialogHelper dialog2 = new AlertDialogHelper(activity);
                            ViewFactory viewFactory = new ViewFactory(activity);
                            View[] dialogChild = new View[2];
                            dialogChild[0] = viewFactory.createTextView("Enter the name of the new folder to create");
                            EditText editFolder = viewFactory.createEditText(" [ Enter the folder name to be created ]");
                            dialogChild[1] = editFolder;
                            dialog2.showCallback = new FileUtils.Request();
                            dialog2.showCallback.args = new FileUtils.ArgList<Object>();
                            dialog2.showCallback.args.put(0, editFolder);
                            dialog2.showCallback.listener = new FileUtils.TouchListener() {
                              @Override
                              public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                try {
                                  EditText editFolder = (EditText) e.get(0);
                                  FileUtils.DelayedTask call = new FileUtils.DelayedTask();
                                  call.args = new FileUtils.ArgList<Object>();
                                  call.args.put(0, editFolder);
                                  call.callback = new FileUtils.ActionCallback() {
                                    @Override
                                    public void invoke(FileUtils.ArgList<Object> e) {
                                      try {
                                        EditText editFolder = (EditText) e.get(0);
                                        if (activity != null) {
                                          activity.showKeyboard(editFolder);
                                        }
                                      } catch (Exception ex) {
                                        ex.printStackTrace();
                                      }
                                    }
                                  };
                                  // The keyboard request is made 100 ms after the dialog's show
                                  // callback runs, not inside it.
                                  call.run(100L);
                                } catch (Exception e3) {
                                  e3.printStackTrace();
                                }
                              }
                            };
                            dialog2.negativeCallback = new FileUtils.Request();
                            dialog2.negativeCallback.args = new FileUtils.ArgList<Object>();
                            // Slot 0 is left free because the handler reads the entered folder
                            // name from it.
                            dialog2.negativeCallback.args.put(1, dialog);
                            dialog2.negativeCallback.args.put(2, editFolder);
                            dialog2.negativeCallback.listener = new FileUtils.TouchListener() {
                              @Override
                              public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                try {
                                  AppHelper helper = AppHelper.getInstance();
                                  String inputFolder = (String) e.get(0);
                                  AlertDialogHelper dialog = (AlertDialogHelper) e.get(1);
                                  EditText editFolder = (EditText) e.get(2);
                                  boolean isNoname = false;
                                  // A blank name becomes "noname". If that name exists, a random
                                  // suffix is tried. While the name is still taken, the loop then
                                  // tries the current time in milliseconds; within one millisecond
                                  // it rebuilds the same name, so it repeats until the clock moves
                                  // on. A name the user typed that already exists is refused
                                  // instead.
                                  if (FileUtils.isBlank(inputFolder)) {
                                    isNoname = true;
                                    inputFolder = "noname";
                                  }
                                  File folder = new File(p + "/" + inputFolder);
                                  if (folder.exists()) {
                                    if (isNoname) {
                                      String suffix = FileUtils.randomSuffix();
                                      String uniqueName = inputFolder + suffix;
                                      folder = new File(p + "/" + uniqueName);
                                      if (folder.exists()) {
                                        do {
                                          long value = System.currentTimeMillis();
                                          uniqueName = inputFolder + value;
                                          folder = new File(p + "/" + uniqueName);
                                        } while (folder.exists());
                                      }
                                      inputFolder = uniqueName;
                                    } else {
                                      helper.showMessage("Fail: This folder already exists(" + inputFolder + ")");
                                      return;
                                    }
                                  }
                                  // The mkdirs result is not used; success is judged by whether
                                  // the folder exists afterwards.
                                  folder.mkdirs();
                                  if (folder.exists()) {
                                    helper.showMessage("Success: \"" + inputFolder + "\" Created a folder");
                                    if (dialog != null) {
                                      dialog.reset();
                                    }
                                    if (editFolder != null) {
                                      activity.hideKeyboard(editFolder);
                                    }
                                    browseDirectory(p);
                                  } else {
                                    helper.showUndefinedError(3492, "fail");
                                  }
                                } catch (Exception ex) {
                                  ex.printStackTrace();
                                }
                              }
                            };
                            dialog2.showDialog(false, 0, null, "cancel", "create", null, dialogChild);
                          } catch (Exception ex) {
                            ex.printStackTrace();
                          }
                        }
                      };
                      dialogChild[argpos++] = createDir.view;
                      // Paste is offered only while the clipboard holds names, and it takes the
                      // place of the sort and location options.
                      if (FileUtils.isNotEmpty(copySourceNames)) {
                        FileUtils.ActionButton pasteItems = new FileUtils.ActionButton(activity, "Paste");
                        pasteItems.init();
                        pasteItems.handler = new FileUtils.Request();
                        pasteItems.handler.args = new FileUtils.ArgList<Object>();
                        pasteItems.handler.args.put(0, dialog);
                        pasteItems.handler.listener = new FileUtils.TouchListener() {
                          @Override
                          public void onTouchEvent(FileUtils.ArgList<Object> e) {
                            try {
                              // Two threads are used: one shows the "please wait" message and the
                              // other does the copy, so copying never runs on the touch handler's
                              // thread.
                              new Thread() {
                                @Override
                                public void run() {
                                  AppHelper.getInstance().showMessage("Pasting... Please wait...");
                                }
                              }.start();
                              AlertDialogHelper dialog = (AlertDialogHelper) e.get(0);
                              dialog.reset();
                              new Thread() {
                                @Override
                                public void run() {
                                  try {
                                    AppHelper helper = AppHelper.getInstance();
                                    if (FileUtils.isBlank(copySourceDir)) {
                                      helper.showMessage("Failed: No folders have been specified to paste");
                                    } else if (FileUtils.isEmpty(copySourceNames)) {
                                      helper.showMessage("Failed: No files or folders copied");
                                    } else {
                                      FileUtils.ArgList types = classifyEntries(copySourceDir, copySourceNames);
                                      if (types == null) {
                                        helper.showUndefinedError(3063, "Copy failed");
                                      } else {
                                        String[] dirs = (String[]) types.get(0);
                                        String[] files = (String[]) types.get(1);
                                        String[] others = (String[]) types.get(2);
                                        // The progress maximum is the total file count: top-level
                                        // files plus every file counted inside the selected
                                        // folders. For example, 3 files and one folder holding 5
                                        // files give 8.
                                        FileStats stats = new FileStats();
                                        if (files != null) {
                                          stats.fileCount += files.length;
                                        }
                                        if (dirs != null) {
                                          for (int i = 0; i < dirs.length; i++) {
                                            if (dirs[i] != null) {
                                              stats = countEntries(copySourceDir + "/" + dirs[i], stats);
                                            }
                                          }
                                        }
                                        CopyProgressDialog progress = new CopyProgressDialog(activity);
                                        progress.show(null, null, stats.fileCount);
                                        StringBuilder builder = new StringBuilder();
                                        CopyResult copyResult;
                                        if (files != null) {
                                          builder.append("* Number of files to copy: " + files.length);
                                          progress.setSourceFolder(copySourceDir);
                                          FileUtils.StringList failedCopies = null;
                                          copyResult = null;
                                          int successCount = 0;
                                          // The rename header is printed once, before the first
                                          // renamed file.
                                          boolean renameHeaderShown = false;
                                          for (int i = 0; i < files.length; i++) {
                                            progress.setFileName(files[i]);
                                            // an existing file of the same name is renamed before the copy
                                            String renamed = renameExistingFile(p + "/", files[i], false);
                                            if (FileUtils.hasText(renamed)) {
                                              if (renameHeaderShown) {
                                                builder.append("\n" + files[i] + " \u2192 " + renamed);
                                              } else {
                                                builder.append("\n* Existence and rename list of files of the same name:\n" + files[i] + " \u2192 " + renamed);
                                                renameHeaderShown = true;
                                              }
                                              if (copyResult == null) {
                                                copyResult = new CopyResult();
                                              }
                                              if (copyResult.renamedPaths == null) {
                                                copyResult.renamedPaths = new FileUtils.StringList();
                                              }
                                              // Renamed originals in the target folder are
                                              // collected so the result dialog can offer to delete
                                              // them.
                                              copyResult.renamedPaths.add(p + "/" + renamed);
                                            }
                                            // A failed copy is recorded by its source path;
                                            // successes only add to the count.
                                            if (FileUtils.isSuccess(FileUtils.copyFile(copySourceDir + "/" + files[i], p + "/", files[i]))) {
                                              successCount++;
                                            } else {
                                              if (failedCopies == null) {
                                                failedCopies = new FileUtils.StringList();
                                              }
                                              failedCopies.add(copySourceDir + "/" + files[i]);
                                            }
                                            progress.advance(1);
                                          }
                                          builder.append("\nSuccess Copy: " + successCount);
                                          if (failedCopies != null) {
                                            int failedCount = failedCopies.size();
                                            builder.append("\n! Fail copy: " + failedCount + "\nCopy Failed List:");
                                            for (int i = 0; i < failedCount; i++) {
                                              String failedPath = failedCopies.get(i);
                                              if (failedPath != null) {
                                                builder.append("\n" + failedPath);
                                              }
                                            }
                                            if (copyResult == null) {
                                              copyResult = new CopyResult();
                                            }
                                            // The failed source paths are handed to the delete
                                            // step of a move below.
                                            copyResult.errorPaths = failedCopies;
                                          }
                                        } else {
                                          // Without top-level files, copyResult starts null.
                                          // copyFolder receives the running result and returns it,
                                          // so the result is threaded through the folder loop.
                                          copyResult = null;
                                        }
                                        if (dirs != null) {
                                          for (int i = 0; i < dirs.length; i++) {
                                            copyResult = copyFolder(copySourceDir + "/" + dirs[i], p + "/" + dirs[i], copyResult, progress);
                                          }
                                          if (copyResult != null) {
                                            if (copyResult.copiedFolderCount > 0) {
                                              builder.append("\n* Copied folders: " + copyResult.copiedFolderCount);
                                            }
                                            if (copyResult.existingFolderCount > 0) {
                                              builder.append("\n* Folders already exists: " + copyResult.existingFolderCount);
                                            }
                                            if (copyResult.copiedCount > 0) {
                                              builder.append("\n* Copied Files: " + copyResult.copiedCount);
                                            }
                                          }
                                        }
                                        // a move is a copy followed by deleting the sources
                                        if (ignoreCase) {
                                          // The flag is cleared before the delete step, so it is
                                          // reset even if deleting throws.
                                          ignoreCase = false;
                                          if (copySourceNames != null) {
                                            copySourceNames = filterNames(copySourceNames);
                                            String sourcePrefix = dirPrefixOf(copySourceDir);
                                            FileUtils.StringList failedList = copyResult != null ? copyResult.errorPaths : null;
                                            DeleteReport report = new DeleteReport();
                                            for (int i = 0; i < copySourceNames.length; i++) {
                                              report = deleteMovedSource(sourcePrefix + copySourceNames[i], failedList, report);
                                            }
                                            if (report != null) {
                                              if (report.failedPaths != null) {
                                                builder.append("\n* Move Failed item:\n" + report.failedPaths.toText());
                                              }
                                              if (report.failedOthers != null) {
                                                if (report.failedPaths != null) {
                                                  builder.append("\n" + report.failedOthers.toText());
                                                } else {
                                                  builder.append("\n* Move Failed item:\n" + report.failedOthers.toText());
                                                }
                                              }
                                              if (report.deletedPaths != null) {
                                                builder.append("\n * Success Move: " + report.deletedPaths.size());
                                              }
                                            }
                                          }
                                        }
                                        String summary = builder.toString();
                                        // The clipboard is emptied after every paste, so each copy
                                        // or move can be pasted once.
                                        if (copySourceNames != null) {
                                          for (int i = 0; i < copySourceNames.length; i++) {
                                            copySourceNames[i] = null;
                                          }
                                          copySourceNames = null;
                                          copySourceDir = null;
                                        }
                                        // currentEntry is a one-shot action. It is stored here,
                                        // the list is reloaded at the end of the paste, and the
                                        // new list dialog's show callback fires it, so the summary
                                        // appears over the refreshed listing. Any earlier pending
                                        // action is reset first, so only the latest one fires.
                                        if (currentEntry != null) {
                                          currentEntry.reset();
                                        }
                                        currentEntry = new FileUtils.Request();
                                        currentEntry.args = new FileUtils.ArgList<Object>();
                                        currentEntry.args.put(0, summary);
                                        currentEntry.args.put(1, copyResult);
                                        currentEntry.listener = new FileUtils.TouchListener() {
                                          @Override
                                          public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                            try {
                                              String summary = (String) e.get(0);
                                              // dialogChild holds help at 0 and the summary at
                                              // textpos. textpos is 1 without the "Delete existing
                                              // file" button and 2 with it, since the button takes
                                              // slot 1.
                                              int textpos = 1;
                                              CopyResult result = (CopyResult) e.get(1);
                                              AlertDialogHelper dialog2 = new AlertDialogHelper(activity);
                                              ViewFactory viewFactory = new ViewFactory(activity);
                                              View[] dialogChild = new View[3];
                                              FileUtils.ActionButton help = new FileUtils.ActionButton(activity, "Help");
                                              help.init();
                                              help.handler = new FileUtils.Request();
                                              help.handler.listener = new FileUtils.TouchListener() {
                                                @Override
                                                public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                                  try {
                                                    new AlertDialogHelper(activity).showDialog(false, 0, null, "close", null, null,
                                                      new View[]{new ViewFactory(activity).createTextView("* Copy and Move files\n-When copying and moving files, when a file with the same name exists in the place to be copied:\nThe existing file name is renamed with the word \" - origin\" appended to the end of the file name.\nAnd the new file is copied with the original file name.\n\nexample)\nWhen copying the /image/sample.jpg file to a folder named /image2/\n\n1. If there is no file with the same name as sample.jpg in the /image2/ folder\nThe file name is copied as it is.\n/image/sample.jpg \u2192 /image2/sample.jpg\n\n2. If a file named sample.jpg with the same name already exists in the /image2/ folder\nThe existing /image2/sample.jpg file name is changed to \u2192 /image2/sample - origin.jpg.\nAnd the /image/sample.jpg file is copied to the /image2/sample.jpg file.\n(Even if there is an existing file with the same name, only the name will be changed without erasing or overwriting the existing file)\n\nAfter copying or moving, you will be given the option to delete the existing file(sample - origin.jpg).")});
                                                  } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                  }
                                                }
                                              };
                                              dialogChild[0] = help.view;
                                              if (result != null && result.renamedPaths != null) {
                                                FileUtils.ActionButton deleteOriginals = new FileUtils.ActionButton(activity, "Delete existing file");
                                                deleteOriginals.init();
                                                deleteOriginals.handler = new FileUtils.Request();
                                                deleteOriginals.handler.args = new FileUtils.ArgList<Object>();
                                                deleteOriginals.handler.args.put(0, result.renamedPaths);
                                                deleteOriginals.handler.args.put(1, dialog2);
                                                deleteOriginals.handler.listener = new FileUtils.TouchListener() {
                                                  @Override
                                                  public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                                    try {
                                                      FileUtils.StringList renamedPaths = (FileUtils.StringList) e.get(0);
                                                      AlertDialogHelper resultDialog = (AlertDialogHelper) e.get(1);
                                                      if (renamedPaths != null) {
                                                        // names keeps only paths that yield a file name, and
                                                        // the rest of the array stays null. The confirmation
                                                        // wording still uses pathCount.
                                                        int pathCount = renamedPaths.size();
                                                        if (pathCount > 0) {
                                                          String[] names = new String[pathCount];
                                                          int nameCount = 0;
                                                          for (int i = 0; i < pathCount; i++) {
                                                            String fileName = FileUtils.fileNameOf(renamedPaths.get(i));
                                                            if (FileUtils.hasText(fileName)) {
                                                              names[nameCount] = fileName;
                                                              nameCount++;
                                                            }
                                                          }
                                                          String list = FileUtils.joinLines(names, true, '\0');
                                                          if (FileUtils.hasText(list)) {
                                                            AlertDialogHelper confirmDialog = new AlertDialogHelper(activity);
                                                            ViewFactory viewFactory = new ViewFactory(activity);
                                                            View[] confirmChild = new View[3];
                                                            if (pathCount == 1) {
                                                              confirmChild[0] = viewFactory.createTextView("* Are you sure you want to delete an existing file with the same name?");
                                                            } else {
                                                              confirmChild[0] = viewFactory.createTextView("* Are you sure you want to delete all existing files with the same name?");
                                                            }
                                                            confirmChild[1] = viewFactory.createCheckBox("Confirm Delete");
                                                            confirmChild[2] = viewFactory.createTextView("* List of files to delete:\n" + list);
                                                            confirmDialog.negativeCallback = new FileUtils.Request();
                                                            confirmDialog.negativeCallback.args = new FileUtils.ArgList<Object>();
                                                            confirmDialog.negativeCallback.args.put(1, renamedPaths);
                                                            confirmDialog.negativeCallback.args.put(2, resultDialog);
                                                            confirmDialog.negativeCallback.listener = new FileUtils.TouchListener() {
                                                              @Override
                                                              public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                                                try {
                                                                  CheckBox check = (CheckBox) e.get(0);
                                                                  FileUtils.StringList targets = (FileUtils.StringList) e.get(1);
                                                                  AlertDialogHelper resultDialog = (AlertDialogHelper) e.get(2);
                                                                  AppHelper helper = AppHelper.getInstance();
                                                                  if (check != null) {
                                                                    if (check.isChecked()) {
                                                                      if (targets != null) {
                                                                        int targetCount = targets.size();
                                                                        int deletedCount = 0;
                                                                        for (int i = 0; i < targetCount; i++) {
                                                                          // The renamed originals are deleted by full path,
                                                                          // and each failure only lowers deletedCount.
                                                                          if (FileUtils.deleteFile(targets.get(i))) {
                                                                            deletedCount++;
                                                                          }
                                                                        }
                                                                        int failedCount = targetCount - deletedCount;
                                                                        StringBuilder report = new StringBuilder();
                                                                        if (deletedCount > 0) {
                                                                          report.append(deletedCount + " of " + targetCount + " were deleted successfully");
                                                                        }
                                                                        if (failedCount > 0) {
                                                                          report.append("\n\n* fail delete: " + failedCount);
                                                                        }
                                                                        if (resultDialog != null) {
                                                                          resultDialog.reset();
                                                                        }
                                                                        if (currentEntry != null) {
                                                                          currentEntry.reset();
                                                                        }
                                                                        // The report is stored as the next one-shot action.
                                                                        // browseDirectory below rebuilds the list, and its
                                                                        // show callback displays the report.
                                                                        currentEntry = new FileUtils.Request();
                                                                        currentEntry.args = new FileUtils.ArgList<Object>();
                                                                        currentEntry.args.put(0, report.toString());
                                                                        currentEntry.listener = new FileUtils.TouchListener() {
                                                                          @Override
                                                                          public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                                                            try {
                                                                              String message = (String) e.get(0);
                                                                              AppHelper.getInstance().showInfoDialog(message);
                                                                              if (currentEntry != null) {
                                                                                currentEntry.reset();
                                                                                currentEntry = null;
                                                                              }
                                                                            } catch (Exception ex) {
                                                                              ex.printStackTrace();
                                                                            }
                                                                          }
                                                                        };
                                                                        browseDirectory(p);
                                                                      }
                                                                    } else {
                                                                      helper.showMessage("Cancel Delete File Operation");
                                                                    }
                                                                  }
                                                                } catch (Exception ex) {
                                                                  ex.printStackTrace();
                                                                }
                                                              }
                                                            };
                                                            confirmDialog.showDialog(false, 0, "Final confirmation", "close", "delete", null, confirmChild);
                                                          }
                                                        }
                                                      }
                                                    } catch (Exception ex) {
                                                      ex.printStackTrace();
                                                    }
                                                  }
                                                };
                                                dialogChild[1] = deleteOriginals.view;
                                                textpos = 2;
                                              }
                                              dialogChild[textpos] = viewFactory.createTextView("Pasting is done !\n" + summary);
                                              dialog2.showDialog(false, 0, null, "close", null, null, dialogChild);
                                              // Clearing currentEntry once the summary is shown
                                              // stops later reloads, from navigation or deletes,
                                              // from showing it again.
                                              if (currentEntry != null) {
                                                currentEntry.reset();
                                                currentEntry = null;
                                              }
                                            } catch (Exception ex) {
                                              ex.printStackTrace();
                                            }
                                          }
                                        };
                                        // The progress dialog is closed before the reload that
                                        // displays the summary.
                                        progress.dismiss();
                                        browseDirectory(p);
                                      }
                                    }
                                  } catch (Exception ex) {
                                    ex.printStackTrace();
                                  }
                                }
                              }.start();
                            } catch (Exception ex) {
                              ex.printStackTrace();
                            }
                          }
                        };
                        dialogChild[argpos++] = pasteItems.view;
                      } else {
                        TextView dummy = viewFactory.createTextView("* File List Order");
                        dialogChild[argpos++] = dummy;
                        FileUtils.RadioHelper radioHelper = new FileUtils.RadioHelper(activity);
                        RadioButton rb = radioHelper.addRadio("By file name");
                        if (naturalSort) {
                          rb.setChecked(false);
                        } else {
                          rb.setChecked(true);
                        }
                        rb = radioHelper.addRadio("By file size");
                        if (naturalSort) {
                          rb.setChecked(true);
                        } else {
                          rb.setChecked(false);
                        }
                        radioHelper.handler = new FileUtils.Request();
                        radioHelper.handler.args = new FileUtils.ArgList<Object>();
                        radioHelper.handler.args.put(1, radioHelper);
                        // Only the choice is stored and the list is not rebuilt here. naturalSort
                        // true corresponds to "By file size", as the radio states above show.
                        radioHelper.handler.listener = new FileUtils.TouchListener() {
                          @Override
                          public void onTouchEvent(FileUtils.ArgList<Object> e) {
                            try {
                              FileUtils.RadioHelper radio = (FileUtils.RadioHelper) e.get(1);
                              if (radio != null) {
                                String value = radio.getSelectedValue();
                                if (FileUtils.equals(value, "size")) {
                                  naturalSort = true;
                                } else {
                                  naturalSort = false;
                                }
                              }
                            } catch (Exception ex) {
                              ex.printStackTrace();
                            }
                          }
                        };
                        dialogChild[argpos++] = radioHelper.view;
                        if (locationItem != null) {
                          FileUtils.ActionButton setLocation = new FileUtils.ActionButton(activity, "Select Current Location");
                          setLocation.init();
                          setLocation.handler = new FileUtils.Request();
                          setLocation.handler.args = new FileUtils.ArgList<Object>();
                          setLocation.handler.args.put(0, dialog);
                          setLocation.handler.listener = new FileUtils.TouchListener() {
                            @Override
                            public void onTouchEvent(FileUtils.ArgList<Object> e) {
                              try {
                                AlertDialogHelper dialog = (AlertDialogHelper) e.get(0);
                                if (dialog != null) {
                                  dialog.reset();
                                }
                                if (locationItem != null) {
                                  if (locationItem.args == null) {
                                    locationItem.args = new FileUtils.ArgList<Object>();
                                  }
                                  locationItem.args.put(0, p);
                                  locationItem.fire();
                                }
                              } catch (Exception ex) {
                                ex.printStackTrace();
                              }
                            }
                          };
                          dialogChild[argpos++] = setLocation.view;
                        }
                      }
                      // This is set only outside selection mode. Closing the menu reloads the list
                      // when the thumbnail setting changed and leaves it alone otherwise.
                      dialog.dismissCallback = new FileUtils.Request();
                      dialog.dismissCallback.args = new FileUtils.ArgList<Object>();
                      dialog.dismissCallback.args.put(0, dialog);
                      dialog.dismissCallback.listener = new FileUtils.TouchListener() {
                        @Override
                        public void onTouchEvent(FileUtils.ArgList<Object> e) {
                          try {
                            // animating is cleared before the reload, so the next close of the
                            // menu does not reload again.
                            if (animating) {
                              animating = false;
                              AlertDialogHelper dialog = (AlertDialogHelper) e.get(0);
                              dialog.reset();
                              browseDirectory(p);
                            }
                          } catch (Exception ex) {
                            ex.printStackTrace();
                          }
                        }
                      };
                    }
                    dialog.showDialog(false, 0, null, "close", null, null, dialogChild,
                      FileUtils.percentOf(helper.screenHeight, 1.4f));
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                }
              };
              toolPanel.addView(optionButton.view);
              FileUtils.ActionButton selectItem = new FileUtils.ActionButton(activity, "Select File");
              // The "cancel" button is created before the "Select File" handler so that handler
              // can enable it.
              itemHolder = new FileUtils.ActionButton(activity, "cancel");
              selectItem.init();
              selectItem.handler = new FileUtils.Request();
              selectItem.handler.args = new FileUtils.ArgList<Object>();
              selectItem.handler.args.put(0, itemHolder);
              selectItem.handler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> e) {
                  try {
                    // Turning on selection mode updates only the rows currently bound, showing
                    // their checkboxes except on ".." rows. Rows bound later pick the mode up from
                    // dirty.
                    if (listDialog.itemGroup != null) {
                      dirty = true;
                      FileUtils.ActionButton itemHolder = (FileUtils.ActionButton) e.get(0);
                      itemHolder.view.setEnabled(true);
                      ViewGroup listGroup = listDialog.itemGroup;
                      int childcnt = listGroup.getChildCount();
                      for (int i = 0; i < childcnt; i++) {
                        View child = listGroup.getChildAt(i);
                        if (child != null && child instanceof LinearLayout) {
                          LinearLayout children = (LinearLayout) child;
                          CheckBox check = (CheckBox) children.findViewById(R.id.selector);
                          if (check != null) {
                            check.setVisibility(View.VISIBLE);
                          }
                          TextView filetext = (TextView) children.findViewById(R.id.filetext);
                          if (filetext != null) {
                            String name = readText(filetext);
                            if (FileUtils.hasText(name)) {
                              File ftmp = new File(p + "/" + name);
                              if (!ftmp.isFile()) {
                                if (FileUtils.equalsText("..", name)) {
                                  if (check != null) {
                                    check.setVisibility(View.INVISIBLE);
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                }
              };
              toolPanel.addView(selectItem.view);
              itemHolder.init();
              itemHolder.handler = new FileUtils.Request();
              itemHolder.handler.args = new FileUtils.ArgList<Object>();
              itemHolder.handler.args.put(0, itemHolder);
              itemHolder.handler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> e) {
                  try {
                    FileUtils.ActionButton itemHolder = (FileUtils.ActionButton) e.get(0);
                    resetCheckboxes(itemHolder);
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                }
              };
              toolPanel.addView(itemHolder.view);
              final Runnable uirunner = new Runnable() {
                @Override
                public void run() {
                  try {
                    itemHolder.setupItems(false);
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                }
              };
              activity.runOnUiThread(uirunner);
              View[] childs = new View[2];
              childs[0] = toolPanel;
              if (listDialog != null) {
                listDialog.reset();
              }
              listDialog = new FileUtils.ExplorerListView(null, null, helper.percentOf(helper.screenWidth,
                70), helper.percentOf(helper.screenHeight, 60));
              listDialog.itemHandler = new FileUtils.Request();
              listDialog.itemHandler.args = new FileUtils.ArgList<Object>();
              // Slot 0 is left for the tapped row index.
              listDialog.itemHandler.args.put(1, fileNames);
              listDialog.itemHandler.args.put(2, p);
              listDialog.itemHandler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> e) {
                  try {
                    int which = (Integer) e.get(0);
                    String[] fileNames = (String[]) e.get(1);
                    String curPath = (String) e.get(2);
                    // ".." goes to the parent by cutting the path at its last "/", so
                    // "/sdcard/Music" becomes "/sdcard".
                    if (FileUtils.equalsText(fileNames[which], "..")) {
                      int endpos = curPath.lastIndexOf("/");
                      String returnPath = curPath.substring(0, endpos);
                      currentDialog.reset();
                      clearItemDialogs();
                      loading = true;
                      browseDirectory(returnPath);
                    } else {
                      File rootFolder = null;
                      String name = curPath + "/" + fileNames[which];
                      rootFolder = new File(name);
                      if (rootFolder.isDirectory()) {
                        currentDialog.reset();
                        // Remembered so that returning with ".." can scroll the parent list back
                        // to this row.
                        position = which;
                        browseDirectory(name);
                      } else {
                        // When audioEntry is set, tapping any file hands its path to that request
                        // instead of opening the file dialog.
                        if (audioEntry != null) {
                          if (audioEntry.args == null) {
                            audioEntry.args = new FileUtils.ArgList<Object>();
                          }
                          audioEntry.args.put(0, name);
                          audioEntry.fire();
                        } else {
                          long imgSize = FileUtils.fileSize(name);
                          String[] mbinfo = formatSizeInfo(imgSize);
                          if (mbinfo[1] == null) {
                            mbinfo[1] = "";
                          } else {
                            mbinfo[1] = "(" + mbinfo[1] + ")";
                          }
                          AlertDialogHelper imageDialog = new AlertDialogHelper(activity);
                          ViewFactory viewFactory = new ViewFactory(activity);
                          // Six slots hold the info text, an optional image, the rename field, the
                          // rename button, the delete button, and at most one type-specific
                          // button.
                          View[] imageView = new View[6];
                          int idx = 0;
                          Bitmap imageBitmap = null;
                          String fileExt = FileUtils.fileExtension(fileNames[which]);
                          boolean isImage = false;
                          boolean isAudio = false;
                          int imRealWidth = 0;
                          int imRealHeight = 0;
                          if (isImageFile(fileExt)) {
                            imageBitmap = BitmapFactory.decodeFile(name);
                            if (imageBitmap != null) {
                              imRealWidth = imageBitmap.getWidth();
                              imRealHeight = imageBitmap.getHeight();
                              AppHelper helper = AppHelper.getInstance();
                              // The real size is read before scaling, so the dialog reports the
                              // file's resolution rather than the preview's. Only images at least
                              // as wide or as tall as the screen are scaled, to 90% of screen
                              // width by 25% of screen height.
                              if (imRealWidth >= helper.screenWidth) {
                                imageBitmap = FileUtils.scaleBitmap(imageBitmap, helper.percentOf(helper
                                    .screenWidth, 90), helper.percentOf(helper.screenHeight, 25));
                              } else if (imRealHeight >= helper.screenHeight) {
                                imageBitmap = FileUtils.scaleBitmap(imageBitmap, helper.percentOf(helper
                                    .screenWidth, 90), helper.percentOf(helper.screenHeight, 25));
                              }
                              isImage = true;
                            }
                          } else if (isAudioFile(fileExt)) {
                            isAudio = true;
                          }
                          if (isImage) {
                            imageView[0] = viewFactory.createTextView("Selected file:\n" + fileNames[which] +
                                                                      "\n\nfile size:\n" + mbinfo[0] +
                                                                      " bytes" + mbinfo[1] +
                                                                      "\nimage resolution: " +
                                                                      imRealWidth + "x" + imRealHeight);
                          } else {
                            imageView[0] = viewFactory.createTextView("Selected file:\n" + fileNames[which] +
                                                                      "\n\nfile size:\n" + mbinfo[0] +
                                                                      " bytes" + mbinfo[1]);
                          }
                          if (imageBitmap != null) {
                            imageView[1] = viewFactory.createImageView(imageBitmap);
                            idx = 2;
                          } else {
                            idx = 1;
                          }
                          EditText editRename = viewFactory.createEditText(" [ Option: Enter a new file name ]");
                          imageView[idx++] = editRename;
                          FileUtils.ActionButton renamefile = new FileUtils.ActionButton(activity, "Rename File");
                          renamefile.init();
                          renamefile.handler = new FileUtils.Request();
                          renamefile.handler.args = new FileUtils.ArgList<Object>();
                          renamefile.handler.args.put(0, editRename);
                          renamefile.handler.args.put(1, name);
                          renamefile.handler.args.put(2, curPath);
                          renamefile.handler.args.put(4, imageDialog);
                          renamefile.handler.args.put(5, fileNames[which]);
                          renamefile.handler.listener = new FileUtils.TouchListener() {
                            @Override
                            public void onTouchEvent(FileUtils.ArgList<Object> e) {
                              try {
                                AppHelper helper = AppHelper.getInstance();
                                EditText editRename = (EditText) e.get(0);
                                String newName = FileUtils.textOf(editRename);
                                if (FileUtils.isBlank(newName)) {
                                  helper.showMessage("Fail: Please enter a new file name");
                                } else {
                                  String fullPath = (String) e.get(1);
                                  String curPath = (String) e.get(2);
                                  AlertDialogHelper imageDialog = (AlertDialogHelper) e.get(4);
                                  String oldName = (String) e.get(5);
                                  // The user types a name without an extension, and the old
                                  // extension is added back at the next step. For example
                                  // "photo.jpg" with input "trip" becomes "trip.jpg". The
                                  // comparison ignores case, so "PHOTO" is refused as the same
                                  // name.
                                  String orgName = FileUtils.baseNameOf(oldName);
                                  boolean isExistName = FileUtils.equalsIgnoreCase(orgName, newName);
                                  if (isExistName) {
                                    helper.showMessage("Fail: The new file name is " +
                                                       "the same as the source file name.\n" +
                                                       "Please enter a different file name");
                                  } else {
                                    String fileExt = FileUtils.fileExtension(oldName);
                                    newName = newName + "." + fileExt;
                                    // renameFile reports by status text: success, "ALREADY EXIST",
                                    // or a message shown as it is.
                                    String result = FileUtils.renameFile(fullPath,
                                      curPath + "/" + newName, true);
                                    if (FileUtils.isSuccess(result)) {
                                      helper.showMessage("Success: renamed the file");
                                      imageDialog.reset();
                                      currentDialog.reset();
                                      browseDirectory(curPath);
                                    } else if (FileUtils.equalsText(result, "ALREADY EXIST")) {
                                      helper.showErrorDialog("A file with the same name already exists.\n" +
                                                      "Please change it to a different name.");
                                    } else {
                                      helper.showErrorDialog(result);
                                    }
                                  }
                                }
                              } catch (Exception ex) {
                                ex.printStackTrace();
                              }
                            }
                          };
                          imageView[idx++] = renamefile.view;
                          FileUtils.ActionButton delfile = new FileUtils.ActionButton(activity, "Delete file");
                          delfile.init();
                          delfile.handler = new FileUtils.Request();
                          delfile.handler.args = new FileUtils.ArgList<Object>();
                          delfile.handler.args.put(0, name);
                          delfile.handler.args.put(1, imageDialog);
                          delfile.handler.args.put(2, curPath);
                          delfile.handler.listener = new FileUtils.TouchListener() {
                            @Override
                            public void onTouchEvent(FileUtils.ArgList<Object> e) {
                              try {
                                String fullPath = (String) e.get(0);
                                AlertDialogHelper imageDialog = (AlertDialogHelper) e.get(1);
                                String curPath = (String) e.get(2);
                                ViewFactory viewFactory = new ViewFactory(activity);
                                AlertDialogHelper dialog2 = new AlertDialogHelper(activity);
                                View[] viewArr = new View[2];
                                // With no remembered start folder, the full path is shown,
                                // matching the titles that show the location in that mode.
                                String delName = currentPath == null ? fullPath : FileUtils.fileNameOf(fullPath);
                                viewArr[0] = viewFactory.createTextView("* Delete Destination File:\n" + delName +
                                  "\n\n* Are you sure you want to delete this file?");
                                CheckBox check = (CheckBox) (viewArr[1] = viewFactory.createCheckBox("Confirm deletion"));
                                dialog2.negativeCallback = new FileUtils.Request();
                                dialog2.negativeCallback.args = new FileUtils.ArgList<Object>();
                                dialog2.negativeCallback.args.put(0, fullPath);
                                dialog2.negativeCallback.args.put(1, imageDialog);
                                dialog2.negativeCallback.args.put(2, curPath);
                                dialog2.negativeCallback.args.put(3, check);
                                dialog2.negativeCallback.listener = new FileUtils.TouchListener() {
                                  @Override
                                  public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                    try {
                                      AppHelper helper = AppHelper.getInstance();
                                      String fullPath = (String) e.get(0);
                                      AlertDialogHelper imageDialog = (AlertDialogHelper) e.get(1);
                                      String curPath = (String) e.get(2);
                                      CheckBox check = (CheckBox) e.get(3);
                                      boolean deleteConfirm = false;
                                      if (check != null) {
                                        if (check.isChecked()) {
                                          deleteConfirm = true;
                                        }
                                      }
                                      if (deleteConfirm) {
                                        boolean result = FileUtils.deleteFile(fullPath);
                                        if (result) {
                                          helper.showMessage("Success: deleted");
                                          imageDialog.reset();
                                          currentDialog.reset();
                                          browseDirectory(curPath);
                                        } else {
                                          helper.showUndefinedError(2332, "Deletion failed");
                                        }
                                      } else {
                                        helper.showErrorDialog("File deletion was canceled because \"Confirm deletion\" was not checked");
                                      }
                                    } catch (Exception ex) {
                                      ex.printStackTrace();
                                    }
                                  }
                                };
                                dialog2.showDialog(false, 0, "Final confirmation", "cancel", "delete file", null, viewArr);
                              } catch (Exception ex) {
                                ex.printStackTrace();
                              }
                            }
                          };
                          imageView[idx++] = delfile.view;
                          // The extra button depends on type: a larger view for decoded images, a
                          // text viewer for "txt", and a player for audio. Other files get none.
                          if (isImage) {
                            FileUtils.ActionButton viewimage = new FileUtils.ActionButton(activity, "View larger image");
                            viewimage.init();
                            viewimage.handler = new FileUtils.Request();
                            viewimage.handler.args = new FileUtils.ArgList<Object>();
                            viewimage.handler.args.put(0, fileNames[which]);
                            viewimage.handler.listener = new FileUtils.TouchListener() {
                              @Override
                              public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                try {
                                  String imageName = (String) e.get(0);
                                  String fullPath = p + "/" + imageName;
                                  activity.openImage(fullPath);
                                } catch (Exception ex) {
                                  ex.printStackTrace();
                                }
                              }
                            };
                            imageView[idx++] = viewimage.view;
                          } else if (FileUtils.equalsIgnoreCase(fileExt, "txt")) {
                            FileUtils.ActionButton viewimage = new FileUtils.ActionButton(activity,
                              "View file contents");
                            viewimage.init();
                            viewimage.handler = new FileUtils.Request();
                            viewimage.handler.args = new FileUtils.ArgList<Object>();
                            viewimage.handler.args.put(0, name);
                            viewimage.handler.args.put(1, imageDialog);
                            viewimage.handler.listener = new FileUtils.TouchListener() {
                              @Override
                              public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                try {
                                  // The hint runs on its own thread, so it does not wait for the
                                  // charset preview to be built.
                                  Thread async = new Thread() {
                                    @Override
                                    public void run() {
                                      try {
                                        AppHelper helper = AppHelper.getInstance();
                                        String helpText = "Choose a character set with good text visibility";
                                        helper.showMessage(helpText);
                                      } catch (Exception ex) {
                                        ex.printStackTrace();
                                      }
                                    }
                                  };
                                  async.start();
                                  String fullPath = (String) e.get(0);
                                  AlertDialogHelper imageDialog = (AlertDialogHelper) e.get(1);
                                  FileUtils.BackgroundTask draw = new FileUtils.BackgroundTask();
                                  draw.handler = new FileUtils.Request();
                                  draw.handler.args = new FileUtils.ArgList<Object>();
                                  draw.handler.args.put(0, fullPath);
                                  draw.handler.args.put(1, imageDialog);
                                  draw.handler.listener = new FileUtils.TouchListener() {
                                    @Override
                                    public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                      try {
                                        String fullPath2 = (String) e.get(0);
                                        AlertDialogHelper imageDialog2 = (AlertDialogHelper) e.get(1);
                                        FileUtils.StringList displayNames = FileUtils.createCharsetList();
                                        // Entry 0's label is replaced and that entry is decoded as
                                        // "UTF-8". Every other entry's text is used as the charset
                                        // name. The same leading bytes are decoded with each
                                        // charset so the user can spot the readable one.
                                        displayNames.set(0, "[ default: UTF8 ]");
                                        int charsetCount = displayNames.size();
                                        FileUtils.StringList charsetNames = new FileUtils.StringList(charsetCount);
                                        byte[] previewBuffer = FileUtils.readBytes(fullPath2, 0, 30);
                                        for (int i = 0; i < charsetCount; i++) {
                                          String csetName = null;
                                          if (i == 0) {
                                            csetName = "UTF-8";
                                          } else {
                                            csetName = displayNames.get(i);
                                          }
                                          String textBuf = FileUtils.decodeBytes(previewBuffer, csetName);
                                          if (i == 0) {
                                            charsetNames.addText("[ default: UTF8 ] : " + textBuf + "...");
                                          } else {
                                            charsetNames.addText(i + ":" + csetName + " : " + textBuf + "...");
                                          }
                                        }
                                        AppHelper helper = AppHelper.getInstance();
                                        AlertDialogHelper dialog2 = new AlertDialogHelper(activity);
                                        View[] childViews = new View[1];
                                        FileUtils.ExplorerListView listCharsets = new FileUtils.ExplorerListView(null,
                                          null, helper.percentOf(helper.screenWidth, 65), helper.percentOf(helper.screenHeight, 50));
                                        listCharsets.itemHandler = new FileUtils.Request();
                                        listCharsets.itemHandler.args = new FileUtils.ArgList<Object>();
                                        listCharsets.itemHandler.args.put(1, fullPath2);
                                        listCharsets.itemHandler.args.put(2, imageDialog2);
                                        listCharsets.itemHandler.args.put(3, displayNames);
                                        listCharsets.itemHandler.args.put(4, dialog2);
                                        listCharsets.itemHandler.args.put(5, listCharsets);
                                        listCharsets.itemHandler.listener = new FileUtils.TouchListener() {
                                          @Override
                                          public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                            try {
                                              // The "Reading file..." dialog is passed on to
                                              // showCopyDialog along with the chosen charset.
                                              AlertDialogHelper gauge = new AlertDialogHelper(activity);
                                              ViewFactory viewFactory = new ViewFactory(activity);
                                              View[] gaugeChilds = new View[1];
                                              gaugeChilds[0] = viewFactory.createTextView("Reading file...\n");
                                              gauge.showDialog(false, 0, null, null, null, null, gaugeChilds);
                                              int selidx = (Integer) e.get(0);
                                              String fullPath = (String) e.get(1);
                                              AlertDialogHelper imageDialog = (AlertDialogHelper) e.get(2);
                                              FileUtils.StringList displayNames = (FileUtils.StringList) e.get(3);
                                              AlertDialogHelper dialog2 = (AlertDialogHelper) e.get(4);
                                              FileUtils.ExplorerListView listCharsets = (FileUtils.ExplorerListView) e.get(5);
                                              String charName = null;
                                              // Index 0 maps to UTF-8 because its label was
                                              // replaced when the list was built.
                                              if (selidx == 0) {
                                                charName = "UTF-8";
                                              } else {
                                                charName = displayNames.get(selidx);
                                              }
                                              if (listCharsets != null) {
                                                listCharsets.reset();
                                              }
                                              if (dialog2 != null) {
                                                dialog2.reset();
                                              }
                                              FileUtils.BackgroundTask draw = new FileUtils.BackgroundTask();
                                              draw.handler = new FileUtils.Request();
                                              draw.handler.args = new FileUtils.ArgList<Object>();
                                              draw.handler.args.put(0, fullPath);
                                              draw.handler.args.put(1, imageDialog);
                                              draw.handler.args.put(2, charName);
                                              draw.handler.args.put(3, gauge);
                                              draw.handler.listener = new FileUtils.TouchListener() {
                                                @Override
                                                public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                                  try {
                                                    String fullPath = (String) e.get(0);
                                                    AlertDialogHelper imageDialog = (AlertDialogHelper) e.get(1);
                                                    String charName = (String) e.get(2);
                                                    AlertDialogHelper gauge = (AlertDialogHelper) e.get(3);
                                                    showCopyDialog(p, fullPath, imageDialog, charName, gauge);
                                                  } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                  }
                                                }
                                              };
                                              draw.run();
                                            } catch (Exception ex) {
                                              ex.printStackTrace();
                                            }
                                          }
                                        };
                                        childViews[0] = listCharsets.createListView(0, 0,
                                          charsetNames.texts,
                                          0, true);
                                        dialog2.negativeCallback = new FileUtils.Request();
                                        dialog2.negativeCallback.args = new FileUtils.ArgList<Object>();
                                        dialog2.negativeCallback.args.put(0, fullPath2);
                                        dialog2.negativeCallback.args.put(1, imageDialog2);
                                        // The "default UTF8" button skips the list and opens the
                                        // text as UTF-8.
                                        dialog2.negativeCallback.listener = new FileUtils.TouchListener() {
                                          @Override
                                          public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                            try {
                                              AlertDialogHelper gauge = new AlertDialogHelper(activity);
                                              ViewFactory viewFactory = new ViewFactory(activity);
                                              View[] gaugeChilds = new View[1];
                                              gaugeChilds[0] = viewFactory.createTextView("Reading file...\n");
                                              gauge.showDialog(false, 0, null, null, null, null, gaugeChilds);
                                              String fullPath = (String) e.get(0);
                                              AlertDialogHelper imageDialog = (AlertDialogHelper) e.get(1);
                                              FileUtils.BackgroundTask draw = new FileUtils.BackgroundTask();
                                              draw.handler = new FileUtils.Request();
                                              draw.handler.args = new FileUtils.ArgList<Object>();
                                              draw.handler.args.put(0, fullPath);
                                              draw.handler.args.put(1, imageDialog);
                                              draw.handler.args.put(2, gauge);
                                              draw.handler.listener = new FileUtils.TouchListener() {
                                                @Override
                                                public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                                  try {
                                                    String fullPath = (String) e.get(0);
                                                    AlertDialogHelper imageDialog = (AlertDialogHelper) e.get(1);
                                                    AlertDialogHelper gauge = (AlertDialogHelper) e.get(2);
                                                    String charName = "UTF-8";
                                                    showCopyDialog(p, fullPath, imageDialog, charName, gauge);
                                                  } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                  }
                                                }
                                              };
                                              draw.run();
                                            } catch (Exception ex) {
                                              ex.printStackTrace();
                                            }
                                          }
                                        };
                                        dialog2.showDialog(false, 0, "Please select a charset", "close",
                                          "default UTF8", null, childViews);
                                      } catch (Exception ex) {
                                        ex.printStackTrace();
                                      }
                                    }
                                  };
                                  draw.run();
                                } catch (Exception ex) {
                                  ex.printStackTrace();
                                }
                              }
                            };
                            imageView[idx++] = viewimage.view;
                          } else if (isAudio) {
                            FileUtils.ActionButton playAudio = new FileUtils.ActionButton(activity, "Playing a sound source");
                            playAudio.init();
                            playAudio.handler = new FileUtils.Request();
                            playAudio.handler.args = new FileUtils.ArgList<Object>();
                            playAudio.handler.args.put(0, name);
                            playAudio.handler.listener = new FileUtils.TouchListener() {
                              @Override
                              public void onTouchEvent(FileUtils.ArgList<Object> e) {
                                try {
                                  AppHelper helper = AppHelper.getInstance();
                                  String filename = (String) e.get(0);
                                  SequentialAudioPlayer audioPlayer = SequentialAudioPlayer.getInstance();
                                  audioPlayer.playFile(filename);
                                  helper.showMessage("Play the sound source");
                                } catch (Exception ex) {
                                  ex.printStackTrace();
                                }
                              }
                            };
                            imageView[idx++] = playAudio.view;
                          }
                          if (currentPath == null) {
                            imageDialog.showDialog(false, 0, "Location:" + curPath + "/", "close", null, null,
                              imageView);
                          } else {
                            imageDialog.showDialog(false, 0, null, "close", null, null,
                              imageView);
                          }
                        }
                      }
                    }
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                }
              };
              listDialog.secondaryHandler = new FileUtils.Request();
              listDialog.secondaryHandler.args = new FileUtils.ArgList<Object>();
              // Slots 0 to 2 carry the row position, its view and the list's item group. The group
              // is kept in listDialog so the "Select File" handler can walk the bound rows.
              listDialog.secondaryHandler.args.put(3, fileNames);
              listDialog.secondaryHandler.args.put(4, p);
              listDialog.secondaryHandler.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> e) {
                  try {
                    int position = (Integer) e.get(0);
                    View itemView = (View) e.get(1);
                    listDialog.itemGroup = (ViewGroup) e.get(2);
                    String[] fileNames = (String[]) e.get(3);
                    String curPath = (String) e.get(4);
                    ImageView folder = (ImageView) itemView.findViewById(R.id.folderimg);
                    TextView filetxt = (TextView) itemView.findViewById(R.id.filetext);
                    CheckBox check = (CheckBox) itemView.findViewById(R.id.selector);
                    // Rows are recycled, so the click listener is replaced on every bind to point
                    // at the row's current position. setOnClickListener keeps only the latest
                    // listener.
                    check.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        try {
                          // The array, not the checkbox, is the selection record. Rows are
                          // recycled as the list scrolls, and each bind restores the box from
                          // checkedStates. The toggle assumes box and array start in step.
                          checkedStates[position] = !checkedStates[position];
                        } catch (Exception ex) {
                          ex.printStackTrace();
                        }
                      }
                    });
                    // In selection mode every row except ".." shows a box restored from
                    // checkedStates. Outside selection mode all boxes are hidden.
                    if (dirty) {
                      File ftmp = new File(curPath + "/" + fileNames[position]);
                      if (ftmp.isFile()) {
                        check.setVisibility(View.VISIBLE);
                      } else {
                        if (FileUtils.equalsText("..", fileNames[position])) {
                          check.setVisibility(View.INVISIBLE);
                        } else {
                          check.setVisibility(View.VISIBLE);
                        }
                      }
                      if (check.getVisibility() == View.VISIBLE) {
                        check.setChecked(checkedStates[position]);
                      }
                    } else {
                      check.setVisibility(View.INVISIBLE);
                    }
                    AppHelper helper = AppHelper.getInstance();
                    filetxt.setTextSize(FileUtils.percentOf(helper.screenHeight, 1.2f));
                    filetxt.setText(fileNames[position]);
                    String fullPath = curPath + "/" + fileNames[position];
                    TextView ftype = (TextView) itemView.findViewById(R.id.filetype);
                    ftype.setTextColor(Color.GRAY);
                    TextView ftotal = (TextView) itemView.findViewById(R.id.filesize);
                    File selectedFile = new File(fullPath);
                    boolean isDir = selectedFile.isDirectory();
                    if (isDir) {
                      ftype.setText("");
                      ftotal.setText("");
                      folder.setImageResource(R.drawable.folder_small);
                    } else {
                      String name = fileNames[position];
                      // A missing extension shows as an empty type, not "null".
                      String exten = FileUtils.fileExtension(name);
                      if (exten == null) {
                        exten = "";
                      }
                      ftype.setText("file type: " + exten);
                      long imgSize = FileUtils.fileSize(fullPath);
                      String[] mbinfo = formatSizeInfo(imgSize);
                      // Without a readable size, the raw byte count is shown.
                      if (mbinfo != null) {
                        if (mbinfo[1] != null) {
                          ftotal.setText(" file size: " + mbinfo[1]);
                        } else {
                          ftotal.setText(" file size: " + imgSize + " bytes");
                        }
                      } else {
                        ftotal.setText(" file size: " + imgSize + " bytes");
                      }
                      if (isImageFile(exten)) {
                        if (keepOriginal) {
                          long filesize = FileUtils.fileSize(fullPath);
                          // Thumbnails are decoded only when the setting is on and the file is
                          // under 1,000,000 bytes. BitmapFactory.decodeFile decodes the whole
                          // image, so larger files get a generic icon instead. Each bind decodes
                          // again, since nothing is cached here.
                          if (filesize >= 1000000L) {
                            folder.setImageResource(R.drawable.icon_image);
                          } else {
                            Bitmap imageBitmap = BitmapFactory.decodeFile(fullPath);
                            if (imageBitmap != null) {
                              imageBitmap = FileUtils.scaleBitmap(imageBitmap, helper.percentOf(helper.screenWidth, 7),
                                helper.percentOf(helper.screenHeight, 6));
                              if (imageBitmap != null) {
                                folder.setImageBitmap(imageBitmap);
                              } else {
                                // The image is cleared explicitly because a recycled row would
                                // otherwise keep the previous row's thumbnail or icon.
                                folder.setImageBitmap(null);
                              }
                            } else {
                              folder.setImageBitmap(null);
                            }
                          }
                        } else {
                          folder.setImageBitmap(null);
                        }
                      } else if (isAudioFile(exten)) {
                        FileUtils.BitmapLoader loader = new FileUtils.BitmapLoader();
                        Bitmap icon = loader.load(R.drawable.icon_music_cd, helper.percentOf(helper.screenWidth, 9),
                          helper.percentOf(helper.screenHeight, 6));
                        folder.setImageBitmap(icon);
                      } else if (FileUtils.equalsIgnoreCase(exten, "txt")) {
                        FileUtils.BitmapLoader loader = new FileUtils.BitmapLoader();
                        Bitmap icon = loader.load(R.drawable.docu_txt, helper.percentOf(helper.screenWidth, 9),
                          helper.percentOf(helper.screenHeight, 6));
                        folder.setImageBitmap(icon);
                      } else {
                        folder.setImageBitmap(null);
                      }
                    }
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                }
              };
              ListView fileList = listDialog.createListView(0, 0, fileNames, R.layout.simplefexpl_layout_multi, false);
              fileList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
              // A fresh all-false array sized to fileNames is made on every listing, so any reload
              // clears the selection.
              checkedStates = new boolean[fileNames.length];
              childs[1] = fileList;
              final Runnable fastscroll = new Runnable() {
                @Override
                public void run() {
                  try {
                    listDialog.listView.setFastScrollEnabled(false);
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                }
              };
              activity.runOnUiThread(fastscroll);
              currentDialog.showCallback = new FileUtils.Request();
              currentDialog.showCallback.args = new FileUtils.ArgList<Object>();
              currentDialog.showCallback.args.put(0, listDialog);
              currentDialog.showCallback.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> e) {
                  try {
                    FileUtils.ExplorerListView listDialog = (FileUtils.ExplorerListView) e.get(0);
                    // loading is set only by a ".." tap, so the scroll restore happens when
                    // returning to a parent, not on plain reloads. position is the row of the
                    // folder last entered: entering row 12 and going back scrolls to row 12. Only
                    // one value is kept, so a second ".." also scrolls its list to row 12.
                    if (loading) {
                      if (listDialog != null) {
                        listDialog.scrollTo(position);
                      }
                      loading = false;
                    }
                    // Fires the pending result dialog left by a paste or by deleting renamed
                    // originals. Those listeners clear currentEntry themselves, so each one runs
                    // once.
                    if (currentEntry != null) {
                      currentEntry.fire();
                    }
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                }
              };
              // Closing the list dialog ends browsing: item dialogs are cleared, primaryEntry is
              // fired and the state is reset.
              currentDialog.dismissCallback = new FileUtils.Request();
              currentDialog.dismissCallback.listener = new FileUtils.TouchListener() {
                @Override
                public void onTouchEvent(FileUtils.ArgList<Object> e) {
                  try {
                    clearItemDialogs();
                    if (primaryEntry != null) {
                      primaryEntry.fire();
                    }
                    reset();
                  } catch (Exception ex) {
                    ex.printStackTrace();
                  }
                }
              };
              if (currentPath != null) {
                currentDialog.showDialog(false, 0, null, "close", null, null, childs);
              } else {
                currentDialog.showDialog(false, 0, "FileExplorer:" + p + "/", "close", null, null, childs);
              }
            } else {
              helper.showMessage("No data was saved.\nExit the navigation.");
              if (primaryEntry != null) {
                primaryEntry.fire();
              }
              reset();
            }
          } else {
            // A missing path or a plain file only shows a message, and the current dialog and
            // state are left as they are.
            AppHelper helper = AppHelper.getInstance();
            helper.showMessage("That location doesn't exist");
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }.start();
  }

}

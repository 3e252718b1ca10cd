package com.jalbevex.texttospeecheng;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * This surface view owns the wallpaper order dialog. It keeps items and pageIds index-aligned
 * while rows are moved and numbered.
 */
public class TtsSettingsView extends SurfaceView implements SurfaceHolder.Callback {
    TextStore activity;
    AppContext host;
    public int width, height;
    WallpaperItem[] items;
    AppUtils.PopupDialog fileList; // 파일표시 dlg

    AppUtils.PopupDialog assemTextList; // 아셈 텍스트
    PageHost.ListPanel alternateButton; // 대체기능 버튼
    PageHost.ListPanel altDefaultButton; // 대체기능 기본 옵션
    int[] pageIds = null; // 배경화면 순번-0:순번 없음

    /**
     * caption is the label shown in the order list. image supplies the row thumbnail.
     */
    class WallpaperItem {
        String caption;
        Bitmap image;
    }

    // 배경화면 리스트 보기
     void showWallpaperOrderDialog() {
        try {
            // Any open list dialog is closed first so only one instance exists and fileList always
            // points to it.
            if (fileList != null) {
                fileList.dismiss();
                fileList = null;
            }
            // Without wallpapers there is nothing to order, so no dialog is built.
            if (items == null) {
                host.showMessage("There is no set wallpaper");
                return;
            }

            String[] list = null;
            // Number prefixes are only shown when pageIds has one slot per wallpaper. Otherwise
            // the plain captions below are used.
            if(pageIds != null && pageIds.length == items.length) {
                int ln = items.length;
                list = new String[ln];
                for(int idx = 0; idx < ln; idx++) {
                    list[idx] = items[idx].caption;
                    // A label looks like "3: caption". Wallpapers holding 0 keep their bare
                    // caption.
                    if(pageIds[idx] > 0) list[idx] = pageIds[idx] + ": " + list[idx];
                }
            }
            if(list == null) {
                int ln = items.length;
                list = new String[ln];
                for(int idx = 0; idx < ln; idx++) {
                    list[idx] = items[idx].caption;
                }
            }
            AppUtils.ItemList itemList = new AppUtils.ItemList();
            // This leading row shifts every wallpaper row down by one. The handlers below depend
            // on that offset.
            itemList.add("Complete or Cancel");
            itemList.add(list);

            String[] fileNames = itemList.toArray();
            fileList = new AppUtils.PopupDialog(activity.rootLayout, altDefaultButton, percentOf(width, 85), percentOf(height, 40));
            fileList.actionHandler= new AppUtils.ActionHandler();
            fileList.actionHandler.args = new AppUtils.Bundle2<>();
            // Slot 1 carries the labels. The click listener reads it back as list_ and indexes it
            // with the row position.
            fileList.actionHandler.args.put(1, fileNames);
            fileList.actionHandler.listener = new AppUtils.ClickListener() {
                @Override
                public void onTouchEvent(AppUtils.Bundle2<Object> args) {
                    try {
                        int position = (int) args.get(0);
                        // Row 0 opens the complete/cancel choice. Any other row opens move and
                        // number actions for that wallpaper.
                        if (position == 0) {
                            OptionDialog optDlg = new OptionDialog(activity);
                            optDlg.positiveCallback = new AppUtils.ActionHandler();
                            optDlg.positiveCallback.listener = new AppUtils.ClickListener() {
                                @Override
                                public void onTouchEvent(AppUtils.Bundle2<Object> args) {
                                    try {
                                        if (fileList != null) {
                                            fileList.dismiss();
                                            fileList = null;
                                        }
                                        // The menu is rebuilt only after the dialog is gone, so it
                                        // reflects the current item order and pageIds.
                                        buildMenu(true);
                                        host.showMessage("Applied");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } // onTouchEvent
                            };
                            optDlg.negativeCallback = new AppUtils.ActionHandler();
                            optDlg.negativeCallback.listener = new AppUtils.ClickListener() {
                                @Override
                                public void onTouchEvent(AppUtils.Bundle2<Object> args) {
                                    try {
                                        // Cancel drops every assigned number but keeps the
                                        // wallpaper order already changed by moves, as the dialog
                                        // text states.
                                        pageIds = null;
                                        if (fileList != null) {
                                            fileList.dismiss();
                                            fileList = null;
                                        }
                                        buildMenu(true);
                                        host.showMessage("The specified voice number was canceled");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } // onTouchEvent
                            };
                            optDlg.showDialog(false, null, "* Cannot cancel the order of wallpapers that have already been moved.\n" +
                                            "* Can cancel the application of the specified voice number.",
                                    "complete", "Cancel numbering", "close");
                        } else {
                            String[] list_ = (String[]) args.get(1);
                            AppUtils.ConfirmDialog confDlg = new AppUtils.ConfirmDialog(activity);
                            confDlg.raiseAction = new AppUtils.Callback() {
                                @Override
                                public void run(AppUtils.Bundle2<Object> args) {
                                    try {
                                        // The list has a "Complete or Cancel" row at 0, so row p
                                        // shows items[p - 1]. nextPosition is the selected
                                        // wallpaper's index, and raising needs it to be at least
                                        // 1. For example, row 3 swaps list rows 2 and 3 and
                                        // items[1] and items[2].
                                        int nextPosition = position - 1;
                                        if (nextPosition > 0) {
                                            AppUtils.ItemList files_ = fileList.getItems();
                                            String toFile = files_.get(position);
                                            String nextFile = files_.get(position - 1);
                                            files_.set(position - 1, toFile);
                                            files_.set(position, nextFile);
                                            WallpaperItem tmpitem = items[nextPosition - 1];
                                            WallpaperItem nitem = items[nextPosition];
                                            items[nextPosition - 1] = nitem; items[nextPosition] = tmpitem;
                                            // pageIds is swapped in step with items so each
                                            // sequence number stays with its wallpaper after the
                                            // move.
                                            if(pageIds != null) {
                                                int tmpid = pageIds[nextPosition - 1];
                                                pageIds[nextPosition - 1] = pageIds[nextPosition];
                                                pageIds[nextPosition] = tmpid;
                                            }
                                            fileList.refresh();
                                        } else {
                                            host.showMessage("Fail: First item cannot be raised upward");
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } // run
                            };
                            confDlg.lowerAction = new AppUtils.Callback() {
                                @Override
                                public void run(AppUtils.Bundle2<Object> args) {
                                    try {
                                        int ln = items.length;
                                        // Lowering swaps row position with row position + 1, which
                                        // is items[position - 1] with items[position]. The last
                                        // row equals items.length and is refused. For example,
                                        // with 4 wallpapers, row 4 cannot move down.
                                        if (position < ln) {
                                            AppUtils.ItemList files_ = fileList.getItems();
                                            String toFile = files_.get(position);
                                            String nextFile = files_.get(position + 1);
                                            files_.set(position, nextFile);
                                            files_.set(position + 1, toFile);
                                            WallpaperItem tmpitem = items[position-1];
                                            WallpaperItem nitem = items[position];
                                            items[position-1] = nitem; items[position] = tmpitem;
                                            if(pageIds != null) {
                                                int tmpid = pageIds[position-1];
                                                pageIds[position-1] = pageIds[position];
                                                pageIds[position] = tmpid;
                                            }
                                            fileList.refresh();
                                        } else {
                                            host.showMessage("Failed: Last item cannot be lowered");
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } // run
                            };
                            confDlg.numberAction = new AppUtils.Callback() {
                                @Override
                                public void run(AppUtils.Bundle2<Object> args) {
                                    try {
                                        // Row 1 is the first wallpaper. It always shows first, so
                                        // it never carries a sequence number.
                                        if(position == 1) {
                                            host.showMessage("Fail: The first item is unconditionally displayed from the beginning, so the sequence number cannot be specified");
                                        } else {
                                            String value1 = AppUtils.trim((String) args.get(0));
                                            if (!AppUtils.isEmpty(value1)) {
                                                int pid = AppUtils.parseInt(value1);
                                                if (pid < 2) {
                                                    host.showMessage("Fail: Numbers less than 2 cannot be entered");
                                                } else {
                                                    if(assemTextList == null) {
                                                        host.showMessage("Fail: no assem text list");
                                                    } else {
                                                        int maxCount = assemTextList.getItems().size();
                                                        if (maxCount < 2) {
                                                            host.showMessage("Fail: No items registered in assem text");
                                                        } else if (pid > maxCount-1) {
                                                            host.showMessage("Fail: You cannot specify a sequence number greater than the number of assem text items");
                                                        } else {
                                                            if(pageIds == null) {
                                                                // The first number creates a zero-filled array,
                                                                // where 0 means no number. No ordering checks are
                                                                // needed because no other wallpaper has a number
                                                                // yet.
                                                                pageIds = new int[items.length];
                                                            } else {
                                                                int ln = pageIds.length;
                                                                // This duplicate scan also covers the selected
                                                                // wallpaper's own slot, so entering the number it
                                                                // already has is rejected.
                                                                for (int idx = 0; idx < ln; idx++) {
                                                                    if (pageIds[idx] == pid) {
                                                                        host.showMessage("Fail: The sequence number already assigned to the " + (idx + 1) + " wallpaper");
                                                                        return;
                                                                    }
                                                                }
                                                                // Numbers must rise with wallpaper order. Wallpapers
                                                                // after the selected one (from index position) may
                                                                // not hold a smaller number, and those before it
                                                                // (below index position - 1) may not hold a larger
                                                                // one.
                                                                for (int idx = position; idx < ln; idx++) {
                                                                    if (pageIds[idx] > 0 && pid > pageIds[idx]) {
                                                                        host.showMessage("Fail: Faster sequence number assigned to the " + (idx + 1) + " wallpaper");
                                                                        return;
                                                                    }
                                                                }
                                                                for (int idx = 0; idx < position - 1; idx++) {
                                                                    if (pageIds[idx] > 0 && pid < pageIds[idx]) {
                                                                        host.showMessage("Fail: A slower sequence number is specified for the " + (idx + 1) + " wallpaper");
                                                                        return;
                                                                    }
                                                                }
                                                            }
                                                            // The new number is stored under the wallpaper
                                                            // index, which is one less than the row.
                                                            pageIds[position - 1] = pid;
                                                            AppUtils.ItemList files_ = fileList.getItems();
                                                            String text_ = files_.get(position);
                                                            // 기존 "순번: " 접두어 제거
                                                            if(AppUtils.isDigit(text_.charAt(0))) {
                                                                int idx_ = findFirstNonDigit(text_);
                                                                // A negative index from findFirstNonDigit is treated
                                                                // as having no prefix.
                                                                if(idx_ >= 0) if(text_.charAt(idx_) == ':') {
                                                                    // If the colon is the last character, charAt(idx_ +
                                                                    // 1) throws. That exception is caught here, and the
                                                                    // label is left unstripped.
                                                                    try {
                                                                        if(text_.charAt(idx_+1) == ' ') {
                                                                            text_ = text_.substring(idx_+2,text_.length());
                                                                        }
                                                                    } catch(Exception ex) {
                                                                        ex.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                            files_.set(position, pid + ": " + text_);
                                                            fileList.refresh();
                                                            host.showMessage("Applied to come out from the " + pid + ")");
                                                        }
                                                    }
                                                }
                                            } else {
                                                host.showMessage("Fail: No value entered");
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } // run
                            };
                            confDlg.showDialog(false, null, "* Selected wallpaper: " + list_[position] +
                                            "\n\nIf you select the numbering menu after entering the voice number, the voice of the number entered on the selected background is connected",
                                    "up", "Down", "Numbering");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } // onTouchEvent
            };
            fileList.itemHandler = new AppUtils.ActionHandler();
            fileList.itemHandler.listener = new AppUtils.ClickListener() {
                @Override
                public void onTouchEvent(AppUtils.Bundle2<Object> args) {
                    try {
                        int position_ = (int) args.get(0);
                        View itemView = (View) args.get(1);
                        ImageView img = itemView.findViewById(R.id.folderimg); // 파일 이미지
                        // Row 0 is the control row and has no picture. Other rows show a thumbnail
                        // of items[position_ - 1], or no image when its bitmap is null.
                        if (position_ > 0) {
                            int fln = position_ - 1; // 첫 아이템이건 "적용,취소"이니까 하나 작게 설정해야 됨
                            Bitmap bmp = items[fln].image;
                            if (bmp != null) {
                                bmp = AppUtils.scaleBitmap(bmp, host.percentOf(host.screenWidth, 15), host.percentOf(host.screenHeight, 6), false);
                            }
                            img.setImageBitmap(bmp);
                        } else {
                            img.setImageBitmap(null);
                        }
                        TextView nameText = itemView.findViewById(R.id.filetext); // 파일 이름
                        nameText.setTextColor(fileList.textColor);
                        nameText.setTextSize(fileList.textSize);
                        // The text comes from the dialog's live item list, so labels changed by
                        // moves or numbering are what get drawn.
                        nameText.setText(fileList.getItems().get(position_));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } // onTouchEvent
            };
            fileList.show(percentOf(width, 5), alternateButton.getOffset() + percentOf(height, 1), fileNames, true, 0, R.layout.fexpl_layout);
            reorderPrimary();
            reorderSecondary();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    } // showWallpaperOrderDialog

    // Builds an array with the given first element followed by the rest; null when both are absent
    String[] prependItem(String first, String[] rest) {
        int idx = 0;
        int pos = 1;
        try {
            int total;
            if (first != null) {
                total = 1;
            } else {
                total = 0;
            }
            if (rest != null) {
                total += rest.length;
            }
            if (total > 0) {
                String[] result = new String[total];
                if (first != null) {
                    result[0] = first;
                } else {
                    // Without a first element, copying starts at slot 0 so no gap is left.
                    pos = 0;
                }
                if (rest != null) {
                    while (idx < rest.length) {
                        result[pos] = rest[idx];
                        idx++;
                        pos++;
                    }
                }
                return result;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    } // prependItem

}

package com.jalbevex.texttospeecheng;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

public class FileBrowser2
{
	// True for the characters between 'Z' and 'a': [ \ ] ^ _ `
	private boolean isBetweenZAndA(char c)
	{
		int a = Character.toString('[').toCharArray()[0];
		int z = Character.toString('`').toCharArray()[0];
		int cn = Character.toString(c).toCharArray()[0];
		return a <= cn && cn <= z;
	}



	class FileStats
	{
		public void reset()
		{
			fileCount =	dirCount =	otherCount = 0;
			totalSize = 0;
		}

		public int getTotalCount()
		{
			return fileCount + dirCount + otherCount;
		}

		public int fileCount;
		public int dirCount;
		public int otherCount;
		public long totalSize;

		/**
		 * A null argument leaves the totals unchanged.
		 */
		public void accumulate(FileStats stats) {
			if (stats == null)
				return;
			fileCount += stats.fileCount;
			dirCount += stats.dirCount;
			otherCount += stats.otherCount;
			totalSize += stats.totalSize;
		}
	}

	class CheckBoxHolder
	{
		public CheckBox checkBox;
		public Common.Request item;

		public CheckBoxHolder(CheckBox box)
		{
			try
			{
				checkBox = box;
				if (box != null)
				{
					box.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							try
							{
								// The item is read at click time, so it can be assigned or
								// replaced after the listener is attached.
								if (item != null)
								{
									// The clicked view is passed as the first argument
									if (item.args==null)
										item.args = new Common.ArgList<>();
									// Index 0 is used so the clicked view comes before any
									// arguments already in the list.
									item.args.add(0, v);
									item.execute();
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private class DeleteReport
	{
		Common.StringList failedFiles;
		Common.StringList failedOthers;
		Common.StringList deletedPaths;
	}

	private class CopyResult
	{
		Common.StringList errorPaths;
		int altStartIndex;
		int altEndIndex;
		int errorCount;
		int copiedCount;
		Common.StringList altTrack;
	}

	public class ClickableImageHolder
	{
		private ImageView imageView;
		public Common.Request item;

		public ClickableImageHolder(Context context)
		{
			try
			{
				imageView = new ImageView(context);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		public void release()
		{
			// After release, setImage catches the failure, prints it and returns null.
			imageView = null;
			if (item!=null)
			{
				// The request is released before the reference is dropped, so the holder never
				// keeps a released request.
				item.release();
				item = null;
			}
		}

		public ImageView setImage(int resId)
		{
			try
			{
				imageView.setImageResource(resId);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// This returns null if the view could not be created in the constructor.
			return imageView;
		}

		public ImageView setImage(Bitmap bitmap)
		{
			try
			{
				imageView.setImageBitmap(bitmap);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return imageView;
		}

		public void attachClickListener()
		{
			try
			{
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						try
						{
							// A click with no item assigned does nothing.
							if (item != null)
								item.execute();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}

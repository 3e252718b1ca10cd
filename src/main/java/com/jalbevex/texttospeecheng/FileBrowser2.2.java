package com.jalbevex.texttospeecheng;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileBrowser2
{


	class FileStats
	{
		public int fileCount;							//文件个数
		public int dirCount;							//目录个数
		public int otherCount;							//其他项目个数
		public long totalSize;							//文件总大小(只计算文件)


		//重置文件统计信息
		public void reset()
		{
			fileCount = 0;
			dirCount = 0;
			otherCount = 0;
			totalSize = 0;
		}



		//获取统计到的项目总数
		public int getTotalCount()
		{
			return fileCount + dirCount + otherCount;
		}


		//累加目录统计信息
		public void accumulate(FileStats fd)
		{
			// A null argument is ignored.
			if (fd != null)
			{
				dirCount += fd.dirCount;
				fileCount += fd.fileCount;
				otherCount += fd.otherCount;
				totalSize += fd.totalSize;
			}

		}

	}





	/*
	 *删除文件
	 *删除文件列表，排除列表中的文件除外
	 *
	 */
	private class DeleteReport
	{
		FileUtils.StringList deletedPaths;
		FileUtils.StringList failedPaths;
		FileUtils.StringList failedOthers;	//在排除列表中而未删除的文件
	}


	//递归删除目录及其内容，返回删除的项目数
	private int deleteRecursive(String path)
	{
		int count = 0;
		File fp = null;
		try
		{
			if (!FileUtils.isNotEmpty(path))
			{
				return count;
			}

			// Empty or missing paths return 0. Exceptions are only printed, so the count can be
			// partial.
			fp = new File(path);
			if (!fp.exists())
			{
				return count;
			}

			String[] list = fp.list();
			if (FileUtils.isNonEmptyArray(list))
			{
				for (int i = 0; i < list.length; i++)
				{
					// The child name is joined with "/". Entries that are neither a file nor a
					// directory are left in place, so the parent delete below then fails and is
					// not counted.
					String spath = path + "/" + list[i];
					File fss = new File(spath);
					if (fss.exists())
					{
						if (fss.isFile())
						{
							if (fss.delete())
							{
								count++;
							}
						}
						else if (fss.isDirectory())
						{
							count += deleteRecursive(spath);
						}
					}

				}
			}
			// Runs after the children because File.delete refuses a non-empty directory. The count
			// covers both files and directories removed.
			if (fp.delete())
			{
				count++;
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return count;
	}

	//递归删除文件，结果记录在报告中
	private DeleteReport deleteRecursiveReport(String path, FileUtils.StringList exceptPaths, DeleteReport reports)
	{
		try
		{
			if (FileUtils.isEmpty(path))
			{
				return reports;
			}
			if (reports == null)
			{
				// The report and its lists are created lazily. A caller must expect null lists
				// when nothing landed in them.
				reports = new DeleteReport();
			}

			File fp = new File(path);
			if (fp.isDirectory())
			{
				String[] list = fp.list();
				if (list != null)
				{
					// From here on, a directory's path carries a trailing slash, both in the
					// report and in the child paths. Entries in exceptPaths must be spelled the
					// same way, e.g. "/a/b.txt", to match.
					path = withTrailingSlash(path);
					for (int i = 0; i < list.length; i++)
					{
						reports = deleteRecursiveReport(path + list[i], exceptPaths, reports);
					}
				}
				// If any child was kept (for example an excluded file), this delete fails and the
				// directory goes to failedPaths.
				if (fp.delete())
				{
					if (reports.deletedPaths == null)
						reports.deletedPaths = new FileUtils.StringList();
					reports.deletedPaths.add(path);
				}
				else
				{
					if (reports.failedPaths == null)
						reports.failedPaths = new FileUtils.StringList();
					reports.failedPaths.add(path);
				}
			}
			else if (fp.isFile())
			{
				if (exceptPaths != null)
				{
					if (exceptPaths.contains(path))
					{
						//在排除列表中，不删除
						if (reports.failedOthers == null)
							reports.failedOthers = new FileUtils.StringList();
						reports.failedOthers.add(path);
					}
					else
					{
						if (FileUtils.isProtected(path))
						{
							if (reports.deletedPaths == null)
								reports.deletedPaths = new FileUtils.StringList();
							reports.deletedPaths.add(path);
						}
						else
						{
							if (reports.failedPaths == null)
								reports.failedPaths = new FileUtils.StringList();
							reports.failedPaths.add(path);
						}

					}
				}
				else
				{
					if (FileUtils.isProtected(path))
					{
						if (reports.deletedPaths == null)
							reports.deletedPaths = new FileUtils.StringList();
						reports.deletedPaths.add(path);
					}
					else
					{
						if (reports.failedPaths == null)
							reports.failedPaths = new FileUtils.StringList();
						reports.failedPaths.add(path);
					}
				}

			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return reports;

	}







	/*
	 *拷贝文件
	 *
	 */

	private class CopyResult
	{
		FileUtils.StringList errorPaths;
		int errorCount;
		int copiedCount;
		int altStartIndex;
		int altEndIndex;
		FileUtils.StringList altTrack;				//记录被重命名的子文件

	}

	//递归拷贝文件
	private CopyResult copyRecursive(String fromPath, String toPath, CopyResult cr, ProgressDialogHelper pdh)
	{

		File fin = null, fout = null;
		try
		{
			if (cr == null)
			{
				cr = new CopyResult();
			}
			// An empty source counts as an error but records no path.
			if (FileUtils.isEmpty(fromPath))
			{
				cr.errorCount++;
				return cr;
			}
			if (FileUtils.isEmpty(toPath))
			{
				cr.errorCount++;
				if (cr.errorPaths == null)
				{
					cr.errorPaths = new FileUtils.StringList();
				}
				cr.errorPaths.add(fromPath);
				return cr;
			}
			fin = new File(fromPath);			//文件来源
			fout = new File(toPath);			//目标所在
			//判断文件类型
			if (fin.isDirectory())
			{
				//文件夹的话，就得需要递归操作
				if (pdh != null)
				{
					pdh.setProgressTitle(fromPath);
				}
				// altEndIndex counts target directories that already existed, and altStartIndex
				// counts the ones created here.
				if (fout.exists())
				{
					//已存在
					cr.altEndIndex++;
				}
				else
				{
					//不存在的，新建
					fout.mkdir();
					cr.altStartIndex++;
				}
				String[] list = fin.list();
				for (int i = 0; i < list.length; i++)
				{
					cr = copyRecursive(fromPath + "/" + list[i], toPath + "/" + list[i], cr, pdh);
				}

			}
			else if (fin.isFile())
			{
				if (pdh != null)
				{
					pdh.setProgressMessage(toPath);
				}
				// Before the existing target is overwritten, it is copied to a " - origin" name.
				// altTrack keeps the full path of that copy. SSS[0] and SSS[1] are used as
				// directory and name.
				if (fout.exists())
				{
					//目标已存在，先将原文件另存一份带 " - origin" 后缀的副本
					String[] SSS = FileUtils.splitFileName(toPath);
					if (SSS != null)
					{
						String ndest = resolveCopyName(SSS[0], SSS[1], false);
						if (FileUtils.isNotEmpty(ndest))
						{
							SSS[0] = withTrailingSlash(SSS[0]);
							if (cr.altTrack == null)
							{
								cr.altTrack = new FileUtils.StringList();
							}
							cr.altTrack.add(SSS[0] + ndest);
						}
					}
				}
				//copy文件
				InputStream fis = new FileInputStream(fin);
				// Opening the target truncates any existing content.
				OutputStream fos = new FileOutputStream(fout);
				byte[] buff = new byte[1024];
				int len;
				// read returns -1 at end of stream, so the loop stops on any non-positive result.
				while ((len = fis.read(buff)) > 0)
				{
					fos.write(buff, 0, len);
				}
				fis.close();
				fos.close();

				cr.copiedCount++;
				if (pdh != null)
				{
					pdh.incrementProgress(1);
				}

			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			cr.errorCount++;
			if (cr.errorPaths == null)
			{
				cr.errorPaths = new FileUtils.StringList();
			}
			cr.errorPaths.add(fromPath);

		}
		return cr;

	}



	//获取字符串终点，没传就返回-1,否则返回length-1
	int lastIndex(String s)
	{

		if (FileUtils.isEmpty(s))
		{
			return -1;
		}
		return s.length() - 1;
	}

	//这个是获取文件夹的路径，最后如果不是/就补充一个
	String withTrailingSlash(String s)
	{
		if (FileUtils.isEmpty(s))
		{
			return s;
		}
		int maxIndex = lastIndex(s);
		if (maxIndex >= 0 && s.charAt(maxIndex) != '/')
		{
			return s + "/";
		}
		return s;
	}

	//取路径的第一段（包括开头和结尾的/）
	private String rootSegment(String path)
	{
		try
		{
			if (FileUtils.isEmpty(path))
			{
				return null;
			}
			StringBuilder sb = new StringBuilder();
			int maxIndex = path.length();
			int ndx = 0;
			char ch = path.charAt(ndx);
			if (ch == '/')
			{
				//以/开头时保留它并跳过
				sb.append(ch);
				ndx++;
			}
			for (int i = ndx; i < maxIndex; i++)
			{
				ch = path.charAt(i);
				if (ch == '/')
				{
					sb.append(ch);
					break;
				}
				else
				{
					sb.append(ch);
				}
			}
			return sb.toString();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}


	//取列表中各条目（文件或除..以外的目录）的选择框
	CheckBox[] findCheckBoxes(String keyword, ListView list)
	{
		if (list == null)
		{
			return null;
		}
		try
		{
			if (FileUtils.isEmpty(keyword))
			{
				return null;
			}
			String twrst = withTrailingSlash(keyword);
			File fp = null;
			// getChildCount covers only the row views the ListView currently holds, not every
			// adapter item.
			int linearCount = list.getChildCount();
			int memberCount = 0;
			// The first pass only sizes the array. Both passes must apply the same filter, or the
			// second pass overruns or leaves null slots.
			for (int i = 0; i < linearCount; i++)
			{
				LinearLayout linear = (LinearLayout) list.getChildAt(i);
				if (linear != null)
				{
					LinearLayout ll2 = (LinearLayout) linear.findViewById(R.id.upline);
					if (ll2 != null)
					{
						TextView tv = (TextView) ll2.findViewById(R.id.filetext);
						if (tv != null)
						{
							String s = readText(tv);
							if (FileUtils.isNotEmpty(s))
							{
								fp = new File(twrst + s);
								if (fp.isFile() || (fp.isDirectory() && !FileUtils.equals(s, "..")))
								{
									memberCount++;
								}
							}
						}
					}
				}
			}
			// If nothing matches, null is returned rather than an empty array.
			if (memberCount < 1)
			{
				return null;
			}
			CheckBox[] results = new CheckBox[memberCount];
			int realCount = 0;
			for (int i = 0; i < linearCount; i++)
			{
				LinearLayout linear = (LinearLayout) list.getChildAt(i);
				if (linear != null)
				{
					LinearLayout ll2 = (LinearLayout) linear.findViewById(R.id.upline);
					if (ll2 != null)
					{
						TextView tv = (TextView) ll2.findViewById(R.id.filetext);
						if (tv != null)
						{
							String s = readText(tv);
							if (FileUtils.isNotEmpty(s))
							{
								fp = new File(twrst + s);
								if (fp.isFile())
								{
									results[realCount++] = (CheckBox) ll2.findViewById(R.id.selector);
								}
								else if (fp.isDirectory() && !FileUtils.equals(s, ".."))
								{
									results[realCount++] = (CheckBox) ll2.findViewById(R.id.selector);
								}
							}
						}
					}
				}
			}
			return results;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}





	//计算目录/文件总大小
	FileStats countFiles(String spath, FileStats fd)
	{
		try
		{
			if (FileUtils.isNotEmpty(spath))
			{
				File fo = new File(spath);
				String[] list = fo.list();
				if (FileUtils.isNonEmptyArray(list))
				{
					spath = withTrailingSlash(spath);
					for (int i = 0; i < list.length; i++)
					{
						if (list[i] != null)
						{
							File fn = new File(spath + list[i]);
							if (fn.isFile())
							{
								fd.totalSize += fn.length();
								fd.fileCount++;
							}
							else if (fn.isDirectory())
							{
								fd.dirCount++;
								//递归统计子目录
								fd = countFiles(spath + list[i], fd);
							}
							else
							{
								fd.otherCount++;
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return fd;
	}



	/**
	 * 处理重名：目录中已存在同名文件时，将其复制或移动为带 " - origin" 后缀的副本
	 * 返回副本名称，失败或无需处理时返回null
	 */
	String resolveCopyName(String mRootPath, String newName, boolean do_cut)
	{
		try
		{
			if (FileUtils.isEmpty(mRootPath))
			{
				return null;
			}
			if (FileUtils.isEmpty(newName))
			{
				return null;
			}
			mRootPath = withTrailingSlash(mRootPath);
			// If newName is not present in the directory, there is nothing to preserve and null is
			// returned.
			if (FileUtils.exists(mRootPath + newName))
			{
				String ext = FileUtils.getExtension(newName);
				// For example, an existing "song.mp3" becomes "song - origin.mp3". If that is
				// taken, the name becomes "song - origin(2).mp3", then "(3)", and so on.
				String pname = FileUtils.getBaseName(newName) + " - origin";
				if (FileUtils.exists(mRootPath + pname + "." + ext))
				{
					int ndx = 2;
					for (; ndx > 0; )
					{
						String fnam = mRootPath + pname + "(" + ndx + ")." + ext;
						if (FileUtils.exists(fnam))
						{
							ndx++;
						}
						else
						{
							//找到未被占用的编号，移动或复制到该名称
							if (do_cut)
							{
								// moveFileTo takes the directory and new name separately, while
								// copyFileTo takes the full destination path.
								FileUtils.moveFileTo(mRootPath + newName, mRootPath, pname + "(" + ndx + ")." + ext);

							}
							else
							{
								FileUtils.copyFileTo(mRootPath + newName, fnam, false);
							}
							return pname + "(" + ndx + ")." + ext;
						}
					}
				}
				else
				{
					String rst;
					if (do_cut)
					{
						rst = FileUtils.moveFileTo(mRootPath + newName, mRootPath, pname + "." + ext);
					}
					else
					{
						rst = FileUtils.copyFileTo(mRootPath + newName, mRootPath + pname + "." + ext, false);
					}
					if (FileUtils.isSuccess(rst))
					{
						return pname + "." + ext;
					}
					// On failure an error dialog is shown and null is returned.
					AppHelper.getInstance().showErrorDialog(rst);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

}

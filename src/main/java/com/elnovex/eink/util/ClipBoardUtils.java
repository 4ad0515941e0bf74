/*
 * Wraps the system ClipboardManager for two kinds of content: plain text, and ink selections that
 * ClipBoard.set stores and exposes as a Uri. Each copy replaces the primary clip. Each paste reads
 * only the first item and returns text or a Uri, depending on the clip's declared MIME types, or
 * null.
 */
package com.elnovex.eink.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.clip.ClipBoard;

public class ClipBoardUtils {
	
	/**
	 * 复制选中内容
	 * @param context 句柄
	 * @param nodes 选中的节点
	 * @param region 选中区域
	 */
	public static void copy(Context context,GraphicsNode[] nodes, Rect region){
	
		// Any failure while storing or publishing the clip is caught and only printed, so the
		// clipboard keeps its previous content and the caller is not told.
		try {
			//获取临时文件句柄
			Uri uri = ClipBoard.set(nodes, region); 
			// 往剪切板添加内容
			ClipboardManager cm = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// The clip carries only a Uri to the stored nodes and region, tagged with a custom ink
			// type plus text/uri-list, which are the two types paste(Context,int) looks for.
			ClipData.Item item = new ClipData.Item(uri);
			String[] mimeType = new String[2];
			mimeType[0] = "vnd.android.item/eben_clip";
			mimeType[1] = "text/uri-list";
			ClipData cd = new ClipData("ink data", mimeType, item);
			cm.setPrimaryClip(cd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	/**
	 * 复制文字
	 * @param context
	 * @param copyStr 要复制的文字
	 */
	public static void copy(Context context,String copyStr) {
		ClipData cd = null;
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		
		    // A null string or a missing clipboard service leaves the clipboard untouched.
		    if (cm != null && copyStr != null) {
		        ClipData.Item item = new ClipData.Item(copyStr);
		        String[] mimeType = new String[1];
		        mimeType[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
		        cd = new ClipData(new ClipDescription(
		                "select_text", mimeType), item);
		        cm.setPrimaryClip(cd);
		    }
	}
	/**
	 * 粘贴,如果是文字 返回文字内容 
	 * @param context
	 * @return 非文字内容返回null
	 */
	public static String paste(Context context){
		ClipData cd = null;
		String result = null;
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cd = cm.getPrimaryClip();
		if (cd == null || cd.getItemCount() == 0) {
			return result;
		}

		ClipData.Item item = cd.getItemAt(0);
		ClipDescription desc = cd.getDescription();
		if (desc == null) {
			return result;
		}

		// HTML clips are accepted as well; getText returns the item's text form, which is handed
		// back as a String.
		if (desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
				|| desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
			if (item == null) {
				return result;
			}
			CharSequence obj = item.getText();
			if (obj == null) {
				return result;
			} else {
				result = obj.toString();
			}
		}
		return result;
	}
	
	/**
	 * 读取剪切板内容，粘贴
	 * @param context
	 * @param type 
	 * @return 返回一个URI句柄
	 */
	public static Uri paste(Context context,int type){
		ClipData cd = null;
		ClipDescription desc = null;
		Uri result = null;
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cd = cm.getPrimaryClip();

		if (cd == null || cd.getItemCount() == 0) {
			return result;
		}

		ClipData.Item item = cd.getItemAt(0);
		desc = cd.getDescription();
		if (desc == null) {
			return result;
		}

		// A clip matches when it declares either the uri-list type or the custom ink type, and the
		// first item's getUri is returned, which is null if that item holds no Uri.
		if (desc.hasMimeType("text/uri-list") || desc.hasMimeType("vnd.android.item/eben_clip")) {
			if (item == null) {
				return result;
			}
			result = item.getUri();
		}
		
		return result;
	}
	
	/**
	 * 判定是否有可粘贴的内容
	 * @param context
	 * @return true 当剪切板有文字；FALSE否则
	 */
	
	public static boolean isHasPasteContent(Context context){
		ClipData cd = null;
		ClipDescription desc = null;
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cd = cm.getPrimaryClip();

		if (cd == null || cd.getItemCount() == 0) {
			return false;
		}

		desc = cd.getDescription();
		if (desc == null) {
			return false;
		}
		
		// Only text-typed clips count, so an ink clip made by copy(Context,GraphicsNode[],Rect)
		// gives false here.
		boolean hasTextContent = desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) || desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML);
		return hasTextContent;
	}
}

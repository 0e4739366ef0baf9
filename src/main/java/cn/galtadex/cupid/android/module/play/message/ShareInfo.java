/*
 * Plain Gson-mapped holder for shared content: a title, text, a link URL and an image URL.
 */
package cn.galtadex.cupid.android.module.play.message;

import com.google.gson.annotations.SerializedName;

public class ShareInfo {

	@SerializedName("title")
	public String title;

	@SerializedName("content")
	public String content;

	@SerializedName("shareUrl")
	public String shareUrl;

	@SerializedName("imgUrl")
	public String imgUrl;
}

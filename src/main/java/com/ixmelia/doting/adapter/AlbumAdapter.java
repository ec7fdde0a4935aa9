/*
 * Builds feed rows from Community items, or from Album items converted by fromAlbum, reusing each
 * row's views through a ViewHolder stored as the row's tag. getView fills the text and formatted
 * time and shows a one-row image strip only when the first image slot is non-null. getImageArray
 * turns the stored image paths into download URLs, setGridView sizes the strip, and imageBrower
 * opens the tapped image in ImagePagerActivity. Row and text taps go to the onItemListViewClick
 * listener, which must be set before the first tap because getView's click handlers call it
 * without a null check.
 */
package com.ixmelia.doting.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.ImagePagerActivity;
import com.ixmelia.doting.bean.Album;
import com.ixmelia.doting.bean.json.Community;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.TimeUtils;
import com.ixmelia.doting.view.CircleImageView;

import java.util.ArrayList;

/**
 * List adapter for Community items, and for Album rows, shown by their text and time. Each row has
 * a header, a text block and a single-row strip of up to nine images. Taps on a row or its text go
 * to the listener set through setOnItemListViewClick.
 */
public class AlbumAdapter<T> extends mBaseAdapter {
	private final String TAG = "AlbumAdapter";
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Receives the row position of taps on the row layout or its text; read inside click handlers,
	 * not when rows are built.
	 */
	private onItemListViewClick onItemListViewClick;

	/**
	 * The activity is kept because it is needed later for the inflater, the display metrics in
	 * setGridView and starting ImagePagerActivity.
	 */
	public AlbumAdapter(Activity activity) {
		super();
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Child views are looked up only when a row is first inflated; recycled rows get the same
		// holder back from the tag.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.albumitem_item, null);

			holder.vHeader = convertView.findViewById(R.id.include_album_header);

			holder.vContentPhotos = convertView
					.findViewById(R.id.include_album_content_photos);

			holder.vContentMsg = convertView
					.findViewById(R.id.include_album_content_text);

			// Header fields are searched inside vHeader, not the whole row, so the IDs only need
			// to be unique within the header layout.
			holder.tvDate = (TextView) holder.vHeader
					.findViewById(R.id.tv_publish_date);

			holder.tvTime = (TextView) holder.vHeader
					.findViewById(R.id.tv_album_publish_time);

			holder.imgPath = (CircleImageView) holder.vHeader
					.findViewById(R.id.ci_usrimg);

			holder.tvSharedCount = (TextView) holder.vHeader
					.findViewById(R.id.tv_album_shared);

			holder.tvLikedCount = (TextView) holder.vHeader
					.findViewById(R.id.tv_album_like);

			holder.tvCommentCount = (TextView) holder.vHeader
					.findViewById(R.id.tv_album_comment);

			holder.contentmsg = (TextView) holder.vContentMsg
					.findViewById(R.id.tv_album_content_text);

			holder.picGridView = (GridView) holder.vContentPhotos
					.findViewById(R.id.grid);

			holder.line = convertView.findViewById(R.id.view_under_line);

			holder.gridViewBottomLine = convertView
					.findViewById(R.id.gridview_botton_line);

			holder.llShared = (LinearLayout) convertView
					.findViewById(R.id.ll_album_shared);
			holder.llLiked = (LinearLayout) convertView
					.findViewById(R.id.ll_album_like);
			holder.llComment = (LinearLayout) convertView
					.findViewById(R.id.ll_album_comment);

			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// 相册和详情页的示例数据是 Album，按 Community 的文字和时间显示（示例图片是外站地址，不显示）
		Object item = getItem(position);
		// Any item that is not an Album must be a Community, or the cast throws
		// ClassCastException.
		final Community community = item instanceof Album ? fromAlbum((Album) item) : (Community) item;

		// Recycled rows may still show the strip from an earlier item, so every part of it is
		// hidden first and shown again only when this item has images.
		holder.picGridView.setVisibility(View.GONE);

		holder.vContentPhotos.setVisibility(View.GONE);

		holder.gridViewBottomLine.setVisibility(View.GONE);

		if (community.getImgUrl1() != null) {
			holder.picGridView.setVisibility(View.VISIBLE);
			holder.vContentPhotos.setVisibility(View.VISIBLE);
			holder.gridViewBottomLine.setVisibility(View.VISIBLE);

			final String[] urls = getImageArray(community);

			setGridView(holder.picGridView, urls);

			holder.picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Here position is the tapped cell's index within the strip, not the row
					// position, so it selects which URL the pager opens first.
					imageBrower(position, urls); // 点击九宫格图片，到看大图界面
				}
			});
		}

		// 设置评论内容
		holder.contentmsg.setText(community.getShareContent());

		// The pattern must match getCreateDate's text; fromAlbum builds its date in this same
		// "yyyy-MM-dd HH:mm:ss" form.
		holder.tvTime.setText(TimeUtils.formatDisplayTimeIn(
				community.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));

		// Both listeners are replaced on every call, so a recycled row reports its current position.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Uses the row position captured by this getView call.
				onItemListViewClick.onItemListViewClickListener(position);
			}
		});
		holder.contentmsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onItemListViewClick
						.onItemListViewClickListener(position);
			}
		});

		return convertView;
	}

	/**
	 * Lays all images out in one row: one column per URL, each 80 dp wide, with 85 dp of strip
	 * width per column; for example, 3 URLs at density 2.0 give a 510 px strip and 160 px columns.
	 * The 5 passed to setHorizontalSpacing is in pixels, not dp. A new mAlbumGridAdapter is set on
	 * every call.
	 */
	private void setGridView(GridView gridView, String[] urls) {
		int size = urls.length;
		int length = 80;

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;

		int gridviewWidth = (int) (size * (85) * density);

		int itemWidth = (int) (length * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);

		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth);
		gridView.setHorizontalSpacing(5);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(size);
		gridView.setHorizontalScrollBarEnabled(false);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setAdapter(new mAlbumGridAdapter(activity, urls));
	}

	/**
	 * Keeps only the text and time of an Album. The time gets ":00" appended, so an "HH:mm" time
	 * becomes "HH:mm:ss" and the joined value matches the pattern getView parses.
	 */
	private static Community fromAlbum(Album album) {
		Community c = new Community();
		c.setShareContent(album.getMsgContent());
		c.setCreateDate(album.getPublicDate() + " " + album.getPublicTime() + ":00");
		return c;
	}

	/**
	 * The receiving activity reads the URL array from "image_urls" and the first page to show from
	 * "image_index".
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(activity, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls); // Serializable数组
		intent.putExtra("image_index", position);
		activity.startActivity(intent);
	}

	/**
	 * Checks the nine image slots in order and skips null or empty ones, so the result is
	 * compacted with no gaps and holds at most nine URLs. Each kept path is split on backslashes
	 * and rejoined with "/" after the download base URL: "a\b.jpg" becomes base + "/a/b.jpg", and
	 * a leading backslash yields a double slash.
	 */
	private String[] getImageArray(Community community) {

		ArrayList<String> arrlist = new ArrayList<String>();
		if (community.getImgUrl1() != null
				&& !community.getImgUrl1().equals("")) {
			arrlist.add(community.getImgUrl1());
		}
		if (community.getImgUrl2() != null
				&& !community.getImgUrl2().equals("")) {
			arrlist.add(community.getImgUrl2());
		}
		if (community.getImgUrl3() != null
				&& !community.getImgUrl3().equals("")) {
			arrlist.add(community.getImgUrl3());
		}
		if (community.getImgUrl4() != null
				&& !community.getImgUrl4().equals("")) {
			arrlist.add(community.getImgUrl4());
		}
		if (community.getImgUrl5() != null
				&& !community.getImgUrl5().equals("")) {
			arrlist.add(community.getImgUrl5());
		}
		if (community.getImgUrl6() != null
				&& !community.getImgUrl6().equals("")) {
			arrlist.add(community.getImgUrl6());
		}
		if (community.getImgUrl7() != null
				&& !community.getImgUrl7().equals("")) {
			arrlist.add(community.getImgUrl7());
		}
		if (community.getImgUrl8() != null
				&& !community.getImgUrl8().equals("")) {
			arrlist.add(community.getImgUrl8());
		}
		if (community.getImgUrl9() != null
				&& !community.getImgUrl9().equals("")) {
			arrlist.add(community.getImgUrl9());
		}
		String[] images = new String[arrlist.size()];
		if (arrlist.size() != 0) {
			for (int i = 0; i < arrlist.size(); i++) {

				// 服务器返回的路径以反斜杠分隔，转换为 URL 路径
				String[] urlitem = arrlist.get(i).split("\\\\");
				String url;
				if (urlitem.length > 0) {
					StringBuffer strbuffer = new StringBuffer();
					for (int i1 = 0; i1 < urlitem.length; i1++) {
						strbuffer.append("/" + urlitem[i1]);
					}
					url = CommonURL.DOWNLOAD_BASE_URL + strbuffer.toString();

				} else {

					// Reached only when split returns no parts, which happens when the path is
					// made only of backslashes, because split drops trailing empty strings.
					url = CommonURL.DOWNLOAD_BASE_URL + arrlist.get(i);

				}
				images[i] = url;
			}
		}

		return images;
	}

	/**
	 * Holds the views found once per inflated row; getView reuses them instead of calling
	 * findViewById again.
	 */
	private class ViewHolder {
		private View vHeader;
		private View vContentPhotos;
		private View vContentMsg;
		private View line;
		private TextView tvDate;
		private TextView tvTime;
		private CircleImageView imgPath;
		private TextView tvSharedCount;
		private TextView tvLikedCount;
		private TextView tvCommentCount;
		private TextView contentmsg;
		private GridView picGridView;
		private LinearLayout llShared, llLiked, llComment;
		private LinearLayout itemLayout;
		private View gridViewBottomLine;
	}

	public onItemListViewClick getOnItemListViewClick() {
		return onItemListViewClick;
	}

	/**
	 * Replaces any earlier listener; rows already on screen use the new one on their next tap,
	 * since the handlers read this field when clicked.
	 */
	public void setOnItemListViewClick(onItemListViewClick onItemListViewClick) {
		this.onItemListViewClick = onItemListViewClick;
	}

	/**
	 * Called with the adapter position of the tapped row.
	 */
	public interface onItemListViewClick {
		void onItemListViewClickListener(int position);
	}
}

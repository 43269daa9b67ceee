/*
 * A ViewPager adapter that pages through the image URLs in the shared AdPhotos.galleryList list.
 * Each page inflates cell_photo and loads its URL with Glide, using Glide's GIF mode when the
 * URL's last extension contains "gif". The count is read from the list on each call.
 */
package com.tordarel.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

class UltraPagerAdapter extends PagerAdapter{

	Context ctx;
	
	UltraPagerAdapter(boolean vertical, Context _ctx){
		ctx = _ctx;
	}
	
	@Override
	public int getCount(){
		return AdPhotos.galleryList.size(); // GALLERY SIZE
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position){
		final LinearLayout pageView = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.cell_photo, null);
		
		ImageView imageView = pageView.findViewById(R.id.cphImage);
		String img = AdPhotos.galleryList.get(position);

		// The text after the last dot is taken as the extension. For example, "a/b.gif" gives
		// ".gif" and loads as a GIF, while "x.jpg" or a URL with no dot uses a plain load.
		if(img.contains(".")){
			int index = img.lastIndexOf(".");
			String ext = img.substring(index);
			if(ext.contains("gif")){
				Glide.with(ctx).asGif().load(AdPhotos.galleryList.get(position)).into(imageView);
			}
			else { Glide.with(ctx).load(AdPhotos.galleryList.get(position)).into(imageView); }
		} else { Glide.with(ctx).load(AdPhotos.galleryList.get(position)).into(imageView); }

		// The page view is both added to the container and returned as the page key, which is why
		// isViewFromObject compares by identity and destroyItem removes that same view.
		container.addView(pageView);
		return pageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object){
		container.removeView((LinearLayout) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object){
		return view == object;
	}
}

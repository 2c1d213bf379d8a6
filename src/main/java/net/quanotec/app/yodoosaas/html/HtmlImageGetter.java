/*
 * Supplies images to Html.fromHtml for a TextView. getDrawable returns an empty placeholder at
 * once and starts a background task. That task downloads the image with Picasso and scales it to
 * the TextView's inner width. It then places the image inside the placeholder and resets the text
 * so the view lays out and draws it again.
 */
package net.quanotec.app.yodoosaas.html;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import net.quanotec.app.yodoosaas.activity.BaseActivity;

public class HtmlImageGetter implements Html.ImageGetter {

	private TextView textView;
	private BaseActivity activity;
	
	public HtmlImageGetter(BaseActivity activity, TextView textView) {
		this.activity = activity;
		this.textView = textView;
	}
	
	@Override
    public Drawable getDrawable(String source) {
		// The placeholder has no size until a load succeeds.
		ProxyBitmapDrawable drawable = new ProxyBitmapDrawable();
        ImageLoadTask asyncTask = new ImageLoadTask(drawable);
        // Each image source gets its own AsyncTask.
        asyncTask.execute(new String[]{source});
        return drawable;
    }

	
	public class ImageLoadTask extends AsyncTask {
		
		private ProxyBitmapDrawable drawable;
		
        public ImageLoadTask(ProxyBitmapDrawable bitmapDrawable) {
            this.drawable = bitmapDrawable;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String[] arg = (String[]) params;
            return fetchDrawable(arg);
        }

        @Override
        protected void onPostExecute(Object result) {
        	applyDrawable((Drawable) result);
        }

        protected void applyDrawable(Drawable result) {
        	// A null result means the load failed; the placeholder stays empty.
        	if(result != null) {
        		Rect rect = computeBounds(result);
        		result.setBounds(rect);
        		drawable.setBounds(rect);
        		drawable.drawable = result;
                // The span was measured while the placeholder was empty, so resetting the text
                // forces a new layout with the new bounds.
                textView.setText(textView.getText()); 
        	}
        }
        
        protected Drawable fetchDrawable(String... params) {
            Drawable res = null;
            try {
                res = loadBitmap(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        public Drawable loadBitmap(String source) {
        	Bitmap bitmap;
        	try {
        		// Picasso's get() blocks, which is why this runs inside doInBackground.
        		bitmap = Picasso.with(activity)
						.load(source)
						.get();
        	} catch(Exception e) {
        		e.printStackTrace();
        		return null;
        	}
            BitmapDrawable bd = new BitmapDrawable(activity.getResources(), bitmap);
            Rect rect = computeBounds(bd);
            bd.setBounds(rect);
            drawable.setBounds(rect);
            return bd;
        }
        
        /**
         * Scales down to the TextView's width minus its padding, keeping the aspect ratio. With
         * maxWidth 600, a 1200x800 image becomes 600x400; a smaller image keeps its own size.
         */
        private Rect computeBounds(Drawable bitmapDrawable) {
        	Rect rect = new Rect();
        	int padding = textView.getPaddingLeft() + textView.getPaddingRight();
        	int maxWidth = textView.getWidth() - padding;
    		int width = bitmapDrawable.getIntrinsicWidth();
    		int height = bitmapDrawable.getIntrinsicHeight();
    		if(width > maxWidth) {
    			rect.right = maxWidth;
    			rect.bottom = maxWidth * height / width;
    		} else {
    			rect.right = width;
    			rect.bottom = height;
    		}
        	return rect;
        }
    }
}

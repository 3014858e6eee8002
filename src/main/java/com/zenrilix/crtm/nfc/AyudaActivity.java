/*
 * Shows the help screen as a swipeable series of full-screen images with a circle page indicator.
 * onCreate picks the Spanish or English image set from the language stored by KeyStoreController.
 * It then hands that set to the inner adapter and links the indicator to the pager. The adapter
 * inflates one image layout per page on demand and removes it when the pager drops the page.
 */
package com.zenrilix.crtm.nfc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenrilix.crtm.nfc.controller.KeyStoreController;
import com.viewpagerindicator.CirclePageIndicator;

public class AyudaActivity extends CRTMFragmentActivity {
    
	/**
	 * Six help images per language, kept in matching page order; the pager shows as many pages as
	 * the chosen array holds.
	 */
	private int[] helpImagesEN = new int[] {
			R.drawable.ayuda0_en, R.drawable.ayuda1_en, R.drawable.ayuda2_en,
			R.drawable.ayuda3_en, R.drawable.ayuda4_en, R.drawable.ayuda5_en
	};

	private int[] helpImagesES = new int[] {
			R.drawable.ayuda0_es, R.drawable.ayuda1_es, R.drawable.ayuda2_es,
			R.drawable.ayuda3_es, R.drawable.ayuda4_es, R.drawable.ayuda5_es
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ayuda);
		
		setUpSections();
		
		   
		int[] filenames ; 
		String lang= KeyStoreController.getKeyStore(getApplicationContext()).getIdioma(getApplicationContext());
    		
    	// Any stored language other than es, compared without case, falls back to the English
    	// images.
    	if(lang.equalsIgnoreCase("es")){
    		filenames = helpImagesES;    		
    	}else{
    		filenames = helpImagesEN;
    	}
    	
    	ViewPager view = (ViewPager) findViewById(R.id.pager);
    	final FullScreenImageAdapter adapter = new FullScreenImageAdapter(this, filenames);
    	view.setAdapter(adapter);
        CirclePageIndicator titles = (CirclePageIndicator) findViewById(R.id.titles);
        titles.setViewPager(view);
        
	}
	
	private void setUpSections() {
		// The section spinner is hidden here, and Home only finishes this activity, so the
		// previous screen in the back stack shows again.
		findViewById(R.id.layoutSpinner).setVisibility(View.GONE);
		
		findViewById(R.id.buttonHome).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AyudaActivity.this.finish();
			};
		});
	}
	
	
	@Override
	protected String getTAG2() {
		return AyudaActivity.class.getName();
	}
	
	public class FullScreenImageAdapter extends PagerAdapter {
    	 
        private Activity _activity;
        private LayoutInflater inflater;
        private int[] _imagePaths;
 
        public FullScreenImageAdapter(Activity activity, int[] imagePaths) {
            this._activity = activity;
            this._imagePaths = imagePaths;
        }
 
        @Override
        public int getCount() {
            return this._imagePaths.length;
        }
 
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated layout itself as the page key, so a page
            // matches only its own view; the cast requires item_ayuda's root to be a
            // RelativeLayout.
            return view == ((RelativeLayout) object);
        }
 
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imgDisplay;
            
 
            // A new layout is inflated on every call with attachToRoot false and then added to the
            // pager by hand, which is why destroyItem removes that same view.
            inflater = (LayoutInflater) _activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewLayout = inflater.inflate(R.layout.item_ayuda, container,
                    false);
 
            imgDisplay = (ImageView) viewLayout.findViewById(R.id.image);
            imgDisplay.setImageResource(_imagePaths[position]);
            
            ((ViewPager) container).addView(viewLayout);
 
            return viewLayout;
        }
 
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((RelativeLayout) object);
 
        }
    }

}

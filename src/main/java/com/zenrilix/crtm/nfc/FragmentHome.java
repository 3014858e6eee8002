/*
 * Home screen that toggles between a "bring the card closer" view and a card-detected panel.
 * onViewCreated sets the starting state. mostrarDetected and ocultarDetected switch between the
 * two with fades, and both need onViewCreated to have run first because they use the views it
 * looks up.
 */
package com.zenrilix.crtm.nfc;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.RelativeLayout;

public class FragmentHome extends Fragment implements OnClickListener{
	
	private Context ctx;
	private View aproxCard;
	private RelativeLayout detected;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		ctx = getActivity();
		
		detected = (RelativeLayout) view.findViewById(R.id.card_detected);
		detected.setVisibility(View.GONE);
		
		aproxCard = view.findViewById(R.id.aprox_card);
		aproxCard.setVisibility(View.VISIBLE);
		
	}
	
	public void mostrarDetected(){
		detected.setVisibility(View.VISIBLE);
		aproxCard.setVisibility(View.GONE);
		
		// Fades in over 300 ms after a 100 ms delay. Visibility is switched before the fade
		// starts, so the panel is visible while it animates.
		AlphaAnimation animation = new AlphaAnimation ( 0.0f, 1.0f );
		animation.setDuration( 300 );
		animation.setStartOffset(100);
		
		detected.startAnimation ( animation );
	}
	
	public void ocultarDetected(){
		
		AlphaAnimation animation = new AlphaAnimation ( 1.0f, 0.0f );
		animation.setDuration( 300 );
		animation.setStartOffset(100);
		
		// The visibility swap waits for the end of the animation. Otherwise the panel would vanish
		// at once and the fade-out would not be seen.
		animation.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				detected.setVisibility(View.GONE);
				aproxCard.setVisibility(View.VISIBLE);
			}
			
			public void onAnimationRepeat(Animation animation) {}
			
			public void onAnimationStart(Animation animation) {}
		});
		
		detected.startAnimation ( animation );
		
	}

	/**
	 * Empty, so clicks are ignored.
	 */
	@Override
	public void onClick(View v) {
		
	} 
}

/*
 * Serializable holder for a parsed banner list and its max value. Custom serialization writes only
 * the banner count and then each Banner. readObject rebuilds a fresh ArrayList from them, so max
 * is not written. deleteNotValid removes banners whose publish date lies in the future.
 */
package com.zenrilix.crtm.nfc.ws;

import com.zenrilix.crtm.nfc.model.Banner;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BannerResponse implements Serializable{

	private List<Banner> banners;
	private String max;
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		// banners must be non-null here. The count is written first so that readObject knows how
		// many objects follow.
		out.writeInt(banners.size());
		for (int i = 0; i < banners.size(); i++) {
			out.writeObject(banners.get(i));
		}
	}
	 
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		int size = in.readInt();
		banners = new ArrayList<Banner>();
		while(banners.size() < size) {
			Banner banner = (Banner) in.readObject();
			banners.add(banner);
		}
	}
	
	
	public List<Banner> getBanners() {
		return banners;
	}
	public void setBanners(List<Banner> banners) {
		this.banners = banners;
	}
	public String getMax() {
		return max;
	}
	public void setMax(String max) {
		this.max = max;
	}
	
	public void deleteNotValid(){
		// Removing at index i shifts the later items left, so i is stepped back to check the item
		// that moved into place. A date that fails to parse prints its stack trace, and that
		// banner is kept. For example, a publish date of tomorrow minus now is positive, so that
		// banner is removed.
		for(int i=0; i<banners.size(); i++){
			Banner banner = banners.get(i);
			try {
				// kk reads hours as 1 to 24, and no zone is given, so the device's default time
				// zone applies.
				DateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss");
				Date hoy = new Date();
				Date fecha = sf.parse(banner.getPublishDate());
				if(fecha.getTime() - hoy.getTime() > 0){
					banners.remove(banner);
					i--;
				}				
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}		
	
	@Override
	public String toString() {
		String result = "";
		result += "MAX: " + max + "\n";
		result += banners.toString();
		return result;
	}

}

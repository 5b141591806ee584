package com.w3i.offerwall.theme;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.w3i.offerwall.manager.ImageService;
import com.w3i.offerwall.manager.PublisherSharedDataManager;

/**
 * This class will be used to be between the Unity Assets and the SDK to creaet a theme in Unity project<br />
 * 
 */
public class UnityTheme extends Theme {
	
	private SparseArray<String> filenames;
	private ImageService service;
	
	/**
	 * This function will initialise the theme 
	 */
	@Override
	public void initialize(){
		super.initialize();
		// filenames is only created here, so addImage before initialize() throws
		// NullPointerException.
		filenames = new SparseArray<String>();
		service = new ImageService();
	}
	
	@Override
	public Drawable getDrawable(ThemeElementTypes type){
		Drawable result = super.getDrawable(type);
		// The file is read only when the base theme has no drawable. The result is stored with
		// setDrawable, so later calls skip the file read.
		if (result == null){
			String filename = filenames.get(type.ordinal());
			if (filename != null){
				result = service.loadDrawableFromFile(PublisherSharedDataManager.getContext(), filename);
				setDrawable(type, result);
			}
		}
		return result;
	}
	
	public void addImage(ThemeElementTypes type, String filename){
		filenames.put(type.ordinal(), filename);
	}
}

/*
 * One emoji entry read from emoji.json; Jackson skips Bitmap, which RFTUtils loads from assets.
 */
package com.dradador.module.im.chat.util;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties("Bitmap")
public class Emoji {
	public String ID;
	public String Name;
	public String ToolTip;
	public Bitmap Bitmap;
}

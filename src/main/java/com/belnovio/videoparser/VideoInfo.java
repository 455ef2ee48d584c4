/*
 * A mutable holder for the ids TangdouParser scrapes and sends to its backends. Ids start empty,
 * and uu is a random 32-character uppercase hex token.
 */
package com.belnovio.videoparser;

import java.util.UUID;

final class VideoInfo {
	final TangdouParser parser;
	String uid;
	String vid;
	String pid;
	String uu;
	String videoAddUrl = "";
	public VideoInfo(TangdouParser parser) {
		this.parser = parser;
		uid = "";
		vid = "";
		pid = "";
		uu = UUID.randomUUID().toString().trim().replaceAll("-", "").toUpperCase();	
	}
}

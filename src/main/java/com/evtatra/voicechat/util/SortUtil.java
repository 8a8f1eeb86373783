package com.evtatra.voicechat.util;

import java.io.File;

public class SortUtil {

	/** Sorts the files oldest first (by last modified time), so the oldest are deleted first. */
	public static void bubbleSort(File[] files) {
		for (int i = 0; i < files.length - 1; i++) {
			for (int j = 0; j < files.length - 1 - i; j++) {
				if (files[j].lastModified() > files[j + 1].lastModified()) {
					File temp = files[j];
					files[j] = files[j + 1];
					files[j + 1] = temp;
				}
			}
		}
	}
}

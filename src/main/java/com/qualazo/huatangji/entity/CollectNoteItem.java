package com.qualazo.huatangji.entity;

/**
 * A like or favourite record with its note expanded.
 */
public class CollectNoteItem {

	private NoteItem note;

	public NoteItem getNote() {
		return note;
	}
}

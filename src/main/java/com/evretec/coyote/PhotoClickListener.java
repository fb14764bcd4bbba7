/*
 * Receives the adapter position of a tapped photo.
 */
package com.evretec.coyote;

public interface PhotoClickListener {
    void onItemClick(int position);
}

/*
 * A one-method callback that passes an integer view index to its implementer.
 */
package com.LorleLix.Common;

public interface OnViewChangeListener { 
	 public void OnViewChange(int ViewIdx); 
}

/*
 * Declares a supplier of short[] buffers and an exit callback.
 */
package com.NorteTix;

interface WavSaveThreadInterface{
	public short[] GetWavSaveBuff();
	public void SaveThreadExited();
}

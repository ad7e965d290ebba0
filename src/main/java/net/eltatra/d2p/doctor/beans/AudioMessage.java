/*
 * A Message of type AUDIO that also carries an audio length, which BatchMessage writes into the
 * body.
 */
package net.eltatra.d2p.doctor.beans;

public class AudioMessage extends Message {  

	private int audioLength;

	public int getAudioLength() {
		return audioLength;
	}

	public void setAudioLength(int audioLength) {
		this.audioLength = audioLength;
	}

	@Override
	public MessageType getMessageType() {
		return MessageType.AUDIO;
	}

}

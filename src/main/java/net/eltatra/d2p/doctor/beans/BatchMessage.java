/*
 * Wraps one Message as an XMPP IQ whose child element is a query holding the target numbers, a
 * body and the sender. The form of the body depends on the message type. Text is escaped as is.
 * Image, illcase, webillcase and addnumber data get a ## marker before the escaped data. Audio
 * data is read from the file path in the message and Base64-encoded. Any other type gets no body
 * element.
 */
package net.eltatra.d2p.doctor.beans;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class BatchMessage extends IQ{
	/**
	 * The message to serialize. getChildElementXML reads it again on each call.
	 */
	private Message message;

    public BatchMessage(Message message){
    	super();
        this.message = message;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"jabber:iq:batchmessage\">");


        buf.append("<dpnumbers>").append(StringUtils.escapeForXML(String.valueOf(message.getTo()))).append("</dpnumbers>");

        // Six types produce a body. For example, addnumber data 123 becomes ##addnumber##123; the
        // marker sits outside the escaped part.
        if (message.getMessageType() == MessageType.TEXT) {
        	buf.append("<body>").append(StringUtils.escapeForXML(message.getData())).append("</body>");
        } else if (message.getMessageType() == MessageType.IMAGE) {
        	
        	buf.append("<body>").append("##image##"+ StringUtils.escapeForXML(message.getData())).append("</body>");
        } else if (message.getMessageType() == MessageType.AUDIO) {
        	// The audio body is the marker, the length, ## and the Base64 of the file named by
        	// getData. For example, a length of 5 gives ##audio####5## followed by the encoded
        	// bytes. Base64 text needs no XML escaping.
        	buf.append("<body>").append("##audio####" + ((AudioMessage)message).getAudioLength() + "##" + StringUtils.encodeBase64(getBytesFromFile(new File(message.getData())))).append("</body>");
        } else if (message.getMessageType() == MessageType.ILLCASE) {
        	buf.append("<body>").append("##illcase##"+ StringUtils.escapeForXML(message.getData())).append("</body>");
        } else if (message.getMessageType() == MessageType.WEBILLCASE) {
        	buf.append("<body>").append("##webillcase##"+ StringUtils.escapeForXML(message.getData())).append("</body>");
        }else if (message.getMessageType() == MessageType.ADDNUMBER) {
        	buf.append("<body>").append("##addnumber##" + StringUtils.escapeForXML(message.getData())).append("</body>");
        }
        buf.append("<from>").append(StringUtils.escapeForXML(String.valueOf(message.getFrom()))).append("</from>");
        buf.append(getExtensionsXML());
        buf.append("</query>");
        return buf.toString();
    }
    
    /**
     * Reads the whole file into memory in 1000-byte chunks. Returns null for a null file, or when
     * opening or reading throws an IOException; the exception itself is dropped.
     */
    public static byte[] getBytesFromFile(File f) {  
        if (f == null) {  
            return null;  
        }  
        FileInputStream stream = null;
        try {  
            stream = new FileInputStream(f);  
            ByteArrayOutputStream out = new ByteArrayOutputStream(1000);  
            byte[] b = new byte[1000];  
            int n;  
            while ((n = stream.read(b)) != -1)  
                out.write(b, 0, n);  
            stream.close();  
            out.close();  
            return out.toByteArray();  
        } catch (IOException e) {  
        } finally {
            // The finally block also closes the stream, so the file is released when a read throws
            // as well as on success.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }  
        return null;  
    }  
}

package net.eltatra.d2p.doctor.beans;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class BatchMessage extends IQ{
	private Message message;

    public BatchMessage(Message message){
    	super();
        this.message = message;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"jabber:iq:batchmessage\">");


        buf.append("<dpnumbers>").append(message.getTo()).append("</dpnumbers>");

        if (message.getMessageType() == MessageType.TEXT) {
        	buf.append("<body>").append(message.getData()).append("</body>");
        } else if (message.getMessageType() == MessageType.IMAGE) {
        	
        	buf.append("<body>").append("##image##"+ message.getData()).append("</body>");
        } else if (message.getMessageType() == MessageType.AUDIO) {
        	buf.append("<body>").append("##audio####" + ((AudioMessage)message).getAudioLength() + "##" + StringUtils.encodeBase64(getBytesFromFile(new File(message.getData())))).append("</body>");
        } else if (message.getMessageType() == MessageType.ILLCASE) {
        	buf.append("<body>").append("##illcase##"+ message.getData()).append("</body>");
        } else if (message.getMessageType() == MessageType.WEBILLCASE) {
        	buf.append("<body>").append("##webillcase##"+ message.getData()).append("</body>");
        }else if (message.getMessageType() == MessageType.ADDNUMBER) {
        	buf.append("<body>").append("##addnumber##" + message.getData()).append("</body>");
        }
        buf.append("<from>").append(message.getFrom()).append("</from>");
        buf.append(getExtensionsXML());
        buf.append("</query>");
        return buf.toString();
    }
    
    public static byte[] getBytesFromFile(File f) {  
        if (f == null) {  
            return null;  
        }  
        try {  
            FileInputStream stream = new FileInputStream(f);  
            ByteArrayOutputStream out = new ByteArrayOutputStream(1000);  
            byte[] b = new byte[1000];  
            int n;  
            while ((n = stream.read(b)) != -1)  
                out.write(b, 0, n);  
            stream.close();  
            out.close();  
            return out.toByteArray();  
        } catch (IOException e) {  
        }  
        return null;  
    }  
}

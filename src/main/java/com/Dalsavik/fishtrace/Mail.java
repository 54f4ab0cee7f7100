/*
 * Collects a recipient, subject, body and an optional attachment through setters, then SendMail
 * sends them in one go over authenticated SMTP with STARTTLS. The message is built as a multipart:
 * a text part first, then the file part only if an attachment path was set. The setters must be
 * called before SendMail; its only outcome is the returned boolean.
 */
package com.Dalsavik.fishtrace;

import android.util.Log;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class Mail {
	private String _to = "";
	private String _from = "";
	private String _subject = "";
	private String _body = "";
	private String _attachmentfile = "";
	private String _atttachmentfilename = "";

	/**
	 * This login name is also used as the From address of every message.
	 */
	final String username = "app.sender@mail.example";
	final String password = "YOUR_SMTP_PASSWORD";
	
	public Mail() {
	}

	public void SetTo(String to) {
		_to=to;
	}

	public void SetSubject(String subj) {
		_subject=subj;
	}

	public void SetBody(String body) {
		_body=body;
	}

	public void SetAttachment(String attachment,String filename) {
		_attachmentfile=attachment;
		_atttachmentfilename = filename;
	}
	
	/**
	 * Returns true only if Transport.send returns normally; any exception while building or
	 * sending is logged and yields false. For example, an empty recipient string parses to no
	 * addresses, so sending fails and the result stays false.
	 */
	public boolean SendMail() {
		boolean result=false;
		Properties props = new Properties();
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		
		// Host and port are settings, so that runs can point them at a server on this machine.
		props.put("mail.smtp.host", System.getProperty("fishtrace.smtp.host", "smtp.office365.com"));
		props.put("mail.smtp.port", System.getProperty("fishtrace.smtp.port", "587"));

		 // A new session is built on each call; the authenticator supplies the fixed credentials
		 // when the transport connects.
		 Session session = Session.getInstance(props,
		  new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(username, password);
			}
		  });
		 
		 // Debug output would log the SMTP login exchange
		 session.setDebug(false);

		try {
			Message message = new MimeMessage(session);
			message.setFrom(new InternetAddress(username));
			// InternetAddress.parse accepts a comma-separated list, so one call can address
			// several recipients.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(_to));
			message.setSubject(_subject);
			
			Multipart multipart = new MimeMultipart();

			// Body of Message
			BodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setText(_body);
			multipart.addBodyPart(messageBodyPart);
			
			// The fields start as empty strings, so with no call to SetAttachment this check skips
			// the attachment part.
			if (!_attachmentfile.isEmpty()) {
				// Attachment
				messageBodyPart = new MimeBodyPart();
				FileDataSource filedatasource = new FileDataSource(_attachmentfile);
				messageBodyPart.setDataHandler(new DataHandler(filedatasource));
				messageBodyPart.setDisposition(Part.ATTACHMENT);
				// The file name the recipient sees comes from the second SetAttachment argument,
				// not from the path that is read.
				messageBodyPart.setFileName(_atttachmentfilename);
				multipart.addBodyPart(messageBodyPart);
			}
			
			message.setContent(multipart);

			
			Transport.send(message);
			result = true;

		} catch (Exception e) {
			// Only the exception text is logged, at debug level.
			Log.d("Mail", e.toString());
		}
		return result;
	}

}

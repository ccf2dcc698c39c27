/*
 * Holds the recipients, subject, classification and body of an email in package-private fields
 * that same-package code reads directly.
 */
package com.lanvino.common.mdm.gd.appkinetics;

public class GoodMailDescriptor {
	String[] to, cc, bcc;
	String subject, classification, body;

	public GoodMailDescriptor() {
	}

	// At least one recipient and a body are required.
	public GoodMailDescriptor(String body, String... to) {
		// An empty-string body passes this check; only a null body or a null or empty recipient
		// list throws, and the exception is unchecked.
		if (to == null || to.length == 0 || body == null) {
			throw new RuntimeException("You must at least provide the body and the main recipients for the email!");
		}
		this.body = body;
		// Cloning keeps later changes to the caller's array out of this object. The no-argument
		// constructor skips this check entirely.
		this.to = to.clone();
	}

	public void setTo(String... to) {
		// Passing an explicit null array makes clone() throw a NullPointerException.
		this.to = to.clone();
	}

	public void setCc(String... cc) {
		this.cc = cc.clone();
	}

	public void setBcc(String... bcc) {
		this.bcc = bcc.clone();
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}

	public void setBody(String body) {
		this.body = body;
	}
}

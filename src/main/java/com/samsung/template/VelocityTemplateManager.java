/*
 * Renders approval bodies with Velocity from classpath templates or inline template strings. It
 * also packages finished HTML as MHT: a MIME multipart/related message with one HTML part, written
 * out as text. The single engine is configured and initialised in the constructor, and every
 * method relies on that setup. The Thymeleaf manager delegates its MHT output to generateMht here.
 */
package com.samsung.template;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.springframework.stereotype.Component;

/**
 * Velocity 템플릿으로 결재 본문(HTML, MHT)을 생성합니다.
 */
@Component
public class VelocityTemplateManager {

    private final VelocityEngine velocityEngine = new VelocityEngine();

    public VelocityTemplateManager() {
        // Only the classpath loader is registered, so template names such as
        // templates/approval/expense.vm are looked up on the classpath, not on the file system.
        velocityEngine.setProperty(RuntimeConstants.RESOURCE_LOADERS, "class");
        velocityEngine.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
        velocityEngine.setProperty(RuntimeConstants.INPUT_ENCODING, StandardCharsets.UTF_8.name());
        // init has to come after every setProperty call; the engine reads its configuration when
        // it initialises.
        velocityEngine.init();
    }

    /**
     * @param templateFile a template on the classpath, e.g. templates/approval/expense.vm
     */
    public String generateHtml(String templateFile, Map<String, Object> attribs) {
        StringWriter writer = new StringWriter();
        // The template's encoding is passed explicitly as UTF-8 as well, matching the input
        // encoding set on the engine.
        velocityEngine.getTemplate(templateFile, StandardCharsets.UTF_8.name()).merge(new VelocityContext(attribs), writer);
        return writer.toString();
    }

    public String generateStringToHtml(String contents, Map<String, Object> attribs) {
        StringWriter writer = new StringWriter();
        // The third argument is only the log tag Velocity uses when it reports errors in this
        // inline template.
        velocityEngine.evaluate(new VelocityContext(attribs), writer, "approval", contents);
        return writer.toString();
    }

    /**
     * The HTML as one MIME multipart/related text (MHT).
     */
    public String generateMht(String name, String html) throws MessagingException, IOException {
        MimeBodyPart htmlPart = new MimeBodyPart();
        htmlPart.setText(html, StandardCharsets.UTF_8.name(), "html");
        // The content ID wraps the name in angle brackets, e.g. the name leave gives <leave>,
        // which is the form a MIME Content-ID header takes.
        htmlPart.setContentID("<" + name + ">");
        MimeMultipart multipart = new MimeMultipart("related");
        multipart.addBodyPart(htmlPart);

        // A session with empty properties is enough because the message is only serialised here
        // and never sent.
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setSubject(name, StandardCharsets.UTF_8.name());
        message.setContent(multipart);
        // saveChanges computes the MIME headers, such as the multipart boundary and content types,
        // before the message is written out.
        message.saveChanges();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        // The serialised MIME bytes are decoded as UTF-8 to build the returned string.
        return out.toString(StandardCharsets.UTF_8);
    }
}

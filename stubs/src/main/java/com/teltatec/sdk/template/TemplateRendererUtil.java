/*
 * Stand-in for the federation server's SDK, which no registry serves: only the members that the
 * adapter calls, written from those callers.
 */
package com.teltatec.sdk.template;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * Renders a Velocity page template found on the class path into the response as HTML.
 */
public class TemplateRendererUtil {
    private static final VelocityEngine ENGINE = new VelocityEngine(properties());

    private TemplateRendererUtil() {
    }

    private static Properties properties() {
        Properties properties = new Properties();
        properties.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
        properties.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
        properties.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
        return properties;
    }

    public static void render(HttpServletRequest req, HttpServletResponse resp, String templateName, Map<String, Object> params)
            throws TemplateRendererUtilException {
        try {
            Template template = ENGINE.getTemplate(templateName);
            resp.setContentType("text/html;charset=UTF-8");
            template.merge(new VelocityContext(params), resp.getWriter());
        } catch (IOException | RuntimeException e) {
            throw new TemplateRendererUtilException("The template '" + templateName + "' could not be rendered.", e);
        }
    }
}

package com.samsung.template.enums;

/**
 * Engine that renders an approval body template.
 */
public enum TemplateEngineType {
	VELOCITY,
	THYMELEAF
}

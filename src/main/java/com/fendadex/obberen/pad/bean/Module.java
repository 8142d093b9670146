package com.fendadex.obberen.pad.bean;

/**
 * One test module's stored state in ModulesStatusBean.
 */
public class Module {
}

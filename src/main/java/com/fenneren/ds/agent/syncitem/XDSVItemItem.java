package com.fenneren.ds.agent.syncitem;

/**
 * One item of XDSVItemTools.m_items.
 */
public class XDSVItemItem {
}

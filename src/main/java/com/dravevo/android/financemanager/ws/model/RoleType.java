package com.dravevo.android.financemanager.ws.model;

/**
 * Declaration order is the role spinner order, so Owner is 0 and Agent is 1.
 */
public enum RoleType {
	Owner, Agent
}

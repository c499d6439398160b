// Stand-in for Brigadier's LiteralCommandNode (stand-in host, see README).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.LinkedHashMap;
import java.util.Map;

public class LiteralCommandNode<S> {
	private final String literal;
	private Command<S> command;
	private final Map<String, LiteralCommandNode<S>> children = new LinkedHashMap<>();

	public LiteralCommandNode(String literal, Command<S> command) {
		this.literal = literal;
		this.command = command;
	}

	public String getLiteral() {
		return literal;
	}

	public Command<S> getCommand() {
		return command;
	}

	/**
	 * Brigadier returns a collection of child nodes; this stub returns its live map keyed by
	 * literal.
	 */
	public Map<String, LiteralCommandNode<S>> getChildren() {
		return children;
	}

	public void addChild(LiteralCommandNode<S> child) {
		LiteralCommandNode<S> existing = children.get(child.literal);
		if (existing == null) {
			children.put(child.literal, child);
		} else {
			existing.merge(child);
		}
	}

	/** Registering the same literal again adds its command and children to this node. */
	public void merge(LiteralCommandNode<S> other) {
		if (other.command != null) command = other.command;
		other.children.values().forEach(this::addChild);
	}
}

// Stand-in for Brigadier's LiteralArgumentBuilder (stand-in host, see README).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.ArrayList;
import java.util.List;

public class LiteralArgumentBuilder<S> {
	private final String literal;
	private final List<LiteralArgumentBuilder<S>> children = new ArrayList<>();
	private Command<S> command;

	protected LiteralArgumentBuilder(String literal) {
		this.literal = literal;
	}

	public static <S> LiteralArgumentBuilder<S> literal(String name) {
		return new LiteralArgumentBuilder<>(name);
	}

	public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
		children.add(child);
		return this;
	}

	public LiteralArgumentBuilder<S> executes(Command<S> command) {
		this.command = command;
		return this;
	}

	/**
	 * Unlike Brigadier, built nodes carry no requirement, redirect or fork; only literal, command
	 * and children.
	 */
	public LiteralCommandNode<S> build() {
		LiteralCommandNode<S> node = new LiteralCommandNode<>(literal, command);
		for (LiteralArgumentBuilder<S> child : children) {
			node.addChild(child.build());
		}
		return node;
	}
}

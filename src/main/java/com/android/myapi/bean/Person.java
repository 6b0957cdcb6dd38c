/*
 * Plain holder for a string id and name, with getters, setters and a readable toString.
 */
package com.android.myapi.bean;

/**
 * 数据库示例实体
 */
public class Person {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "Person{id=" + id + ", name=" + name + "}";
	}
}

/*
 * Exercises Var paths on data built from JSON and from XML: dot names, [index] for array elements
 * and the size pseudo-field. It also covers set, remove and conversion back to JSON and XML, and
 * checks that wrong paths yield null results instead of failing.
 */
package com.tordevo.sys.datastruct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VarTest {

	@Test
	public void pathGetSetRemoveOnJson() {
		Var v = Var.fromJson("{\"a\":{\"b\":[1,{\"c\":\"x\"}]}}");
		assertEquals("x", v.getString("a.b[1].c"));
		assertEquals(2, v.getInt("a.b.size"));
		// set builds every missing level; d[1] creates an array of two and leaves d[0] null.
		v.set("a.b[1].d[1].e", true);
		assertTrue(v.getBoolean("a.b[1].d[1].e"));
		assertTrue(v.get("a.b[1].d[0]").isNull());
		// remove answers the removed value and shifts the remaining elements down.
		assertEquals(1, v.remove("a.b[0]").getObject());
		assertEquals("{\"a\":{\"b\":[{\"c\":\"x\",\"d\":[null,{\"e\":true}]}]}}", v.toString());
		// The null d[0] writes nothing, and each array element is written as an element named
		// after the array.
		assertEquals("<a><b><c>x</c><d><e>true</e></d></b></a>", v.toXml(true));
		assertTrue(Var.fromJson("[1,[2]]").isArray());
	}

	@Test
	public void fromXmlKeepsAttributesAndText() {
		// Attributes are read with @ and an element's text with text.
		Var x = Var.fromXml("<r id=\"7\"><p>t</p><q><s>1</s></q></r>");
		assertEquals("7", x.getString("@id"));
		assertEquals("t", x.getString("p.text"));
		assertEquals("1", x.getString("q.s.text"));
		assertTrue(Var.fromXml("<r>").isNull());
		// 同名的兄弟结点
		Var items = Var.fromXml("<r><i>a</i><i>b</i><i>c</i></r>");
		// Repeated siblings become an array.
		assertEquals(3, items.getInt("i.size"));
		assertEquals("b", items.getString("i[1].text"));
	}

	/** 出错路径加载WeektypeCastException的资源(C0、C1)，记日志后返回空值 */
	@Test
	public void wrongPathsGiveUndefined() {
		Var v = Var.fromJson("{\"n\":2,\"l\":[1]}");
		assertTrue(v.get("n.z").isNull());
		assertTrue(v.get("l.z").isNull());
		assertTrue(v.get("").isNull());
		assertTrue(v.remove(null).isNull());
		assertFalse(v.contains(""));
		assertFalse(v.contains("n.z"));
		assertFalse(v.contains("l.z"));
		assertTrue(v.contains("l[0]"));
		// Setting through a wrong path leaves the data unchanged.
		v.set("l.z", 3);
		assertEquals("[1]", v.get("l").toString());
	}
}

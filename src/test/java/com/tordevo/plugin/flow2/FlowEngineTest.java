package com.tordevo.plugin.flow2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tordevo.plugin.flow2.consts.LFlowConst;
import com.tordevo.plugin.flow2.service.impl.LBusiExecutor;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class FlowEngineTest {

	@Test
	public void varAndSwitchRouteToEndOrError() throws Exception {
		LFlowConst.addBusiResource("flowtest", new File(getClass().getResource("/flowtest/grade.busi.xml").toURI()));
		LBusiExecutor executor = LFlowConst.loadBusiInfo("flowtest", "grade");

		Map<?, ?> out = (Map<?, ?>) executor.execute(Collections.singletonMap("score", 50));
		assertNull(executor.getErrorObj());
		assertEquals("checked", out.get("level"));
		assertEquals(20, out.get("bonus"));

		executor.execute(Collections.singletonMap("score", 30));
		assertEquals("E1", executor.getErrorObj().getRetCode());
		assertEquals("分数不足", executor.getErrorObj().getRetDesc());
	}
}

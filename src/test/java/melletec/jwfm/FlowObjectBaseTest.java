/*
 * Checks that deserialize fills a FlowTask from XML whose elements mix column names and field
 * names: text is entity-decoded, numbers become ints, and the start time is parsed with the
 * yyyy-MM-dd HH:mm:ss pattern.
 */
package melletec.jwfm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

/**
 * 由XML重建流程对象
 */
public class FlowObjectBaseTest {

	@Test
	void deserializeFillsTheFieldsOfAFlowTask() throws Exception {
		FlowTask task = new FlowTask();
		task.deserialize("<flowTask><TASK_ID>t1</TASK_ID><TASK_STATE>5</TASK_STATE><PROCACT_NAME>审核 &amp; 批准</PROCACT_NAME>"
				+ "<START_TIME>2026-12-10 08:30:00</START_TIME><backTimes>2</backTimes></flowTask>", "flowTask");
		assertEquals("t1", task.getTaskId());
		assertEquals(TaskStatus.RETURNED, task.getTaskState());
		assertEquals("审核 & 批准", task.getActName());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-10 08:30:00"), task.getStartTime());
		assertEquals(2, task.getBackTimes());
	}
}

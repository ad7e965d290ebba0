/*
 * Runs the case tasks one after another against the local store and the back end, each blocking
 * until it finishes. One person saves two cases, then the index, the list task and the sync task
 * are checked against what was saved, and a delete is checked against the index read again
 * afterwards. The dao is shared between setup and checks: it inserts the local rows and later
 * reads back their version and guid. The steps depend on order, because each task works on rows
 * the earlier steps created.
 */
package net.eltatra.doctor.activity.illcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.CaseSync;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.bean.NumberRecord;
import net.eltatra.doctor.dao2.IllCaseInfoDao;
import net.eltatra.doctor.request.SyncIllCaseTask;
import net.eltatra.doctor.task.IllCaseIndexTask;
import net.eltatra.doctor.task.IllCaseListTask;
import net.eltatra.doctor.task.IllCaseSaveTask;
import net.eltatra.doctor.task2.DeleteIllCaseTask;
import net.eltatra.doctor.testing.App;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.TaskExecutor;

/** Syncing and deleting cases: saved cases come back in the list's index and copies; a deleted one leaves them. */
@RunWith(RobolectricTestRunner.class)
public class IllCaseSyncTest {

	@Rule
	public App app = new App();

	/**
	 * Inserts the local rows in save() and afterwards reads back their version and guid to confirm
	 * what the tasks changed.
	 */
	private final IllCaseInfoDao dao = new IllCaseInfoDao();

	@SafeVarargs
	private static <P, R> R run(TaskCallbacks<P, ?, R> task, P... params) throws Exception {
		// Starts the task and then blocks on get for up to 20 seconds, so a task that never
		// finishes fails the test with a TimeoutException instead of hanging it.
		TaskExecutor.execute(task, params);
		return task.get(20, TimeUnit.SECONDS);
	}

	private String save(String remark) throws Exception {
		IllCaseInfo c = new IllCaseInfo();
		c.setRemark(remark);
		c.setCategory("感冒");
		c.setCreateby("10000001");
		// The row has to exist locally before IllCaseSaveTask runs, because the task receives only
		// the guid that the insert returns.
		String guid = dao.insertNewIllCaseInfo(c);
		run(new IllCaseSaveTask(), guid);
		return guid;
	}

	private CaseSync index() throws Exception {
		NumberRecord r = new NumberRecord();
		r.num = "10";
		// The creator id matches the one save() writes and the current user set in the test, so
		// the index finds both saved cases.
		return run(new IllCaseIndexTask("10000001", ""), r);
	}

	@Test
	public void theListShowsEachPersonsNewestCaseSyncsItAndLosesItOnDelete() throws Exception {
		// Same id that save() stores as creator and index() queries with.
		PrefsHelper.getInstance().setCurrentUser("10000001");
		String older = save("咳嗽三天");
		String newer = save("发热一天");

		CaseSync index = index();
		// Two cases by one person give one row, the newer one, and hasNextIllcase is 1 because an
		// older case lies behind it.
		assertEquals(1, index.list.size());
		assertEquals(newer, index.list.get(0).guid);
		assertEquals(1, index.list.get(0).hasNextIllcase);
		// The list task takes guids as one comma-terminated string, here "<newer>,".
		ArrayList<IllCaseInfo> copies = run(new IllCaseListTask(), newer + ",");
		assertEquals("发热一天", copies.get(0).getRemark());
		// The local version is 0 before the sync and is expected to equal the version the index
		// reported once the sync returns true.
		assertEquals(0, dao.getIllCaseInfoById(newer).getVersion());
		assertTrue(run(new SyncIllCaseTask(), copies));
		assertEquals(index.list.get(0).version, dao.getIllCaseInfoById(newer).getVersion());

		assertTrue(run(new DeleteIllCaseTask(), newer));
		// After the delete, the dao still returns an object, but its guid is null.
		assertNull(dao.getIllCaseInfoById(newer).getGuid());
		index = index();
		assertEquals(older, index.list.get(0).guid);
		// Only the older case is left, so it heads the index and hasNextIllcase drops from 1 to 0.
		assertEquals(0, index.list.get(0).hasNextIllcase);
	}
}

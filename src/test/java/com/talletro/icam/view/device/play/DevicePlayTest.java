/*
 * Robolectric tests for two device-play screens: PictureShowActivity, opened with a saved
 * snapshot's path in the "picPath" extra, and the ImageAddAdapter grid of presets read back
 * through PresetDao. The snapshot helper writes a real PNG into the app's files directory, so the
 * screens decode an actual bitmap and shownWidth can tell which picture was shown by its width
 * alone. The grid test builds the adapter from the DAO's rows for CAM, so every preset is inserted
 * through the DAO before queryPresets is called.
 */
package com.talletro.icam.view.device.play;

import static com.talletro.icam.AppTestSupport.pumpUntil;
import static com.talletro.icam.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talletro.icam.R;
import com.talletro.icam.database.PresetDao;
import com.talletro.icam.model.Preset;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DevicePlayTest {
	/**
	 * Device id shared by every preset row, so queryPresets(CAM) returns exactly the rows this
	 * class inserts.
	 */
	static final String CAM = "cmic01aa001122334455";
	final Application app = RuntimeEnvironment.getApplication();

	/** A snapshot of the given width, saved as the player saves one. */
	String snapshot(String name, int width) throws Exception {
		File file = new File(app.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The bitmap is always 10 high and only its width varies, so each picture gets a
			// distinct width (20, 24, 30) to tell it apart from the others and from the default.
			Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	static int shownWidth(ImageView view) throws InterruptedException {
		// The image loads off the test thread, so the drawable is polled until it is a
		// BitmapDrawable; the cast below relies on that.
		pumpUntil(() -> view.getDrawable() instanceof BitmapDrawable);
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void pictureShowsTheLocalPictureAndItsName() throws Exception {
		Activity show = Robolectric.buildActivity(PictureShowActivity.class, new Intent().putExtra("picPath", snapshot("snap_1.png", 30)))
				.setup().get();
		assertEquals(30, shownWidth(show.findViewById(R.id.iv_show)));
		assertEquals("snap_1.png", text(show, R.id.titlebar_title));
		assertEquals(View.INVISIBLE, show.findViewById(R.id.titlebar_operator).getVisibility());
		show.findViewById(R.id.titlebar_back).performClick();
		assertTrue(show.isFinishing());
	}

	/**
	 * The grid of a device's stored presets holds at most four with the add tile after them; each
	 * shows its picture or the default; in delete mode a tile's delete button removes the preset.
	 */
	@Test
	public void presetGridOfAtMostFourWithAddTileAndDelete() throws Exception {
		PresetDao dao = new PresetDao(app);
		dao.insertPreset(preset(1, "Door", snapshot("preset_1.png", 20)));
		dao.insertPreset(preset(2, "Gate", ""));
		dao.insertPreset(preset(3, "Yard", snapshot("preset_3.png", 24)));
		ImageAddAdapter grid = new ImageAddAdapter(app);
		for (Preset p : dao.queryPresets(CAM))
			grid.addData(p);
		final List<Preset> deleted = new ArrayList<Preset>();
		grid.setListener(new ImageAddAdapter.OnDeleteListener() {
			public void onDelete(Preset entity) {
				deleted.add(entity);
				dao.deletePrerset(entity.getDevice_id(), entity.getPreset());
			}
		});
		FrameLayout parent = new FrameLayout(app);
		// Three stored presets plus the add tile make four positions.
		assertEquals(4, grid.getCount());
		View door = grid.getView(0, null, parent), gate = grid.getView(1, null, parent), add = grid.getView(3, null, parent);
		assertEquals("Door", text(door, R.id.item_tv_desc));
		assertEquals(20, shownWidth(door.findViewById(R.id.item_iv_add)));
		// Gate has an empty picture path, so it shows the default image, which the test expects to
		// be 48 pixels wide.
		assertEquals(48, shownWidth(gate.findViewById(R.id.item_iv_add)));
		// Position 3 is the add tile: it holds no preset and its caption is gone.
		assertNull(grid.getItem(3));
		assertEquals(View.GONE, add.findViewById(R.id.item_tv_desc).getVisibility());
		// Outside delete mode the delete button stays invisible.
		assertEquals(View.INVISIBLE, door.findViewById(R.id.item_btn_del).getVisibility());

		Preset fourth = preset(4, "Drive", "");
		dao.insertPreset(fourth);
		grid.addData(fourth);
		// With four presets the add tile disappears, so the count stays four and position 3 now
		// holds the preset itself; a fifth preset is dropped.
		assertEquals(4, grid.getCount());
		assertSame(fourth, grid.getItem(3));
		grid.addData(preset(5, "Porch", ""));
		assertEquals(4, grid.getCount());

		grid.showDelete(true);
		// The view is built anew so that it reflects delete mode.
		gate = grid.getView(1, null, parent);
		assertEquals(View.VISIBLE, gate.findViewById(R.id.item_btn_del).getVisibility());
		// The click hands Gate to the listener, which deletes it from the database; the adapter
		// drops it itself, so the add tile returns at position 3, the count is again four and the
		// DAO holds three rows.
		gate.findViewById(R.id.item_btn_del).performClick();
		assertEquals("Gate", deleted.get(0).getDesc());
		assertEquals(4, grid.getCount());
		assertNull(grid.getItem(3));
		assertEquals(3, dao.queryPresets(CAM).size());
	}

	static Preset preset(int number, String desc, String picture) {
		Preset p = new Preset();
		p.setDevice_id(CAM);
		p.setPreset(number);
		p.setDesc(desc);
		p.setPicture(picture);
		return p;
	}
}

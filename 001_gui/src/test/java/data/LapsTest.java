package data;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import data.model.RaceResultListModel;
import gui.element.list.common.JxTableParameter;
import util.Globals;
import util.RaceFixture;

public class LapsTest
{
  private RaceResultListModel result(RaceFixture f) throws Exception
  {
    new Laps("FINAL").fillLaps(f.race.getRaceID());
    RaceResultListModel model = new RaceResultListModel(Globals.getInstance().getDBConn());
    JxTableParameter parameter = JxTableParameter.createSimple(f.race.getRaceID());
    parameter.setValue(1, new ArrayList<String>(Arrays.asList("A")));
    model.setParameter(parameter);
    model.requery();
    return model;
  }

  @Test
  public void bookingsBecomeLapsAndRaceResult() throws Exception
  {
    RaceFixture f = new RaceFixture();
    f.team(1, "DE");
    f.team(2, "AT");
    f.team(3, "CH");
    for (int lap = 1; lap <= 3; lap++)
    {
      f.read(1, lap * 120);
      f.read(2, lap * 130);
    }
    f.read(3, 100);
    f.manual(3, 200);
    f.read(3, 210); // under the lap minimum: not counted

    RaceResultListModel model = result(f);
    assertEquals(3, model.getRowCount());
    assertEquals(1, model.getIntegerValueAt(0, "team_number").intValue());
    assertEquals(3, model.getIntegerValueAt(0, "laps").intValue());
    assertEquals(360000L, model.getLongValueAt(0, "racing_time").longValue());
    assertEquals(2, model.getIntegerValueAt(1, "team_number").intValue());
    assertEquals("+00:00:30", model.getValueAt(1, "deficit"));
    assertEquals(3, model.getIntegerValueAt(2, "team_number").intValue());
    assertEquals(2, model.getIntegerValueAt(2, "laps").intValue());
    assertEquals("+1 Runde", model.getValueAt(2, "deficit"));
  }
}

/*
 * Keeps patches in a TreeMap keyed by version string and finds the chain of patches that leads
 * from a current version to a target version. autoRegisterPatches fills the map from each
 * subdirectory of the patch folder whose name starts with V in either case, reading version and
 * preVersion from that folder's info.txt. Registering a version that is already present replaces
 * the earlier patch.
 */
package data;

import data.exception.PatchPathNotExistsException;

import java.io.File;
import java.util.TreeMap;
import java.util.Vector;

import util.Config;

public class PatchRegister 
		extends TreeMap
{
	public PatchRegister()
			throws Exception
	{
		this(false);
	}
	
	public PatchRegister(boolean autoRegisterPatches)
			throws Exception
	{
		if (autoRegisterPatches)
			autoRegisterPatches();
	}
	
	public Patch getPatch(String version)
	{
		if (containsKey(version))
			return (Patch)get(version);
		else
			return null;
	}
	
	public void autoRegisterPatches()
			throws Exception
	{
		File mainDir = new File(Patch.PATCH_PATH);
		File[] pDirs = mainDir.listFiles();
		for (int d = 0; d < pDirs.length; d++)
		{
			File pDir = pDirs[d];
			if (pDir.isDirectory() && pDir.getName().toUpperCase().startsWith("V"))
			{
				File infoFile = new File(pDir.getPath() + "/info.txt");
				Config info = new Config(infoFile);
				String preVersion = info.getProperty("preVersion");
				String version = info.getProperty("version");
				registerPatch(new Patch(version, preVersion));
				info = null;
			}
		}
		
	}
	
	public void registerPatch(Patch patch)
	{
		put(patch.getVersion(), patch);
	}
	
	public Vector<Patch> getPatchPath(String currentVersion, String targetVersion)
			throws PatchPathNotExistsException
	{
		Vector<Patch> v = new Vector<Patch>();
		Patch patch = null;
		boolean currentfound = false;
		boolean doBreak = false;
		if (containsKey(targetVersion))
		{
			patch = getPatch(targetVersion);
			v.add(patch);
		}
		else
		{
			doBreak = true;
		}
		// Walks back from the target through the preVersion links, putting each patch at the
		// front, until it meets the patch whose version equals currentVersion; that patch is not
		// added. Example: with patches 1, 2 (pre 1) and 3 (pre 2), current 1 and target 3 give [2,
		// 3]. The current version must itself be registered, otherwise PatchPathNotExistsException
		// is thrown, as it also is for an unknown target.
		while (!doBreak)
		{
			if (containsKey(patch.getPreVersion()))
			{
				patch = getPatch(patch.getPreVersion());
				if (patch.getVersion().equals(currentVersion))
				{
					currentfound = true;
					doBreak = true;
				}
				else
				{
					v.add(0, patch);
				}
			}
			else
			{
				doBreak = true;
			}
		}
		if (!currentfound)
			throw new PatchPathNotExistsException();
		return v;
	}
}

/*
 * Drives a FileSystem through a fixed sequence in its constructor: it counts, adds two names,
 * reads them back by index, then removes each, recounting after every change.
 */
package app;

public class TestFileSystem {
	
	public TestFileSystem() {
		
		FileSystem fileSystem=new FileSystem();
		
		int count=fileSystem.countFiles();
		fileSystem.addFile("file1");
		count=fileSystem.countFiles();
		fileSystem.addFile("file2");
		count=fileSystem.countFiles();
		String s=fileSystem.getFile(0);
		s=fileSystem.getFile(1);
		fileSystem.removeFile("file1");
		s=fileSystem.getFile(0);
		count=fileSystem.countFiles();
		fileSystem.removeFile("file2");
		count=fileSystem.countFiles();
		
	}

}

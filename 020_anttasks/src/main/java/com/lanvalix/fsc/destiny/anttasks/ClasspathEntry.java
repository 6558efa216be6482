/*
 * Ant child element holding one classpath entry's kind, rootpath, sourcepath and path; the
 * enclosing task reads it, and running it directly does nothing.
 */
package com.lanvalix.fsc.destiny.anttasks;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class ClasspathEntry extends Task
{

	String path = null;
	String kind = null;
	String rootPath = null;
	String sourcePath = null;
	List pathList = null;

	public ClasspathEntry()
	{

	}

	public void execute() throws BuildException
	{
	//do nothing (not to be invoked directly as a task)
	}

	public void setKind(String kind){
		this.kind = kind;
	}

	/**
	 * Splits the path on semicolons into pathList, which exists only after this setter runs, and
	 * skips empty pieces. For "a;;b;" the loop takes a, skips the empty piece between the two
	 * semicolons, takes b and stops because the last semicolon ends the string, leaving [a, b]; an
	 * empty path yields one empty piece.
	 */
	public void setPath(String path){
		this.path = path;
		pathList = new ArrayList();
		int pos = 0;
		do{
			int nextPos = path.indexOf(';',pos);
			if(pos != nextPos){
				String pathPiece = null;
				if(nextPos != -1){
					pathPiece = path.substring(pos, nextPos);
					nextPos++;
					if(nextPos >= path.length()){
						nextPos = -1;
					}
				}
				else{
					pathPiece = path.substring(pos);
				}
				pathList.add(pathPiece);
			}
			else{
				//skip an empty piece
				nextPos++;
				if(nextPos >= path.length()){
					nextPos = -1;
				}
			}
			pos = nextPos;
		}while(pos != -1);
	}

	public void setRootpath(String rootPath){
		this.rootPath = rootPath;
	}

	public void setSourcepath(String sourcePath){
		this.sourcePath = sourcePath;
	}

	public String getKind(){
		return kind;
	}

	public String getPath(){
		return path;
	}

	public String getRootpath(){
		return rootPath;
	}

	public String getSourcepath(){
		return sourcePath;
	}

	public List getPathList(){
		return pathList;
	}
}

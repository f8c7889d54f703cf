/*
 * Collects vertices and indices in CPU-side buffers and splits them into sections wherever the
 * bound texture or primitive mode changes. flush() uploads them to GL buffer objects and draws
 * each section with one glDrawElements call. Callers push vertices with vertex(), then refer to
 * them with indice() or indiceEnd(), switch state with bindTexture() and setRenderMode(), and end
 * a batch with flush(). Clipping is applied on input: untextured vertices are clamped as they
 * arrive, and textured shapes are clamped when their last index arrives, with their UVs shifted to
 * match. Each vertex takes 24 bytes: three position floats, four color bytes and two UV floats.
 */
package com.fendano.core.graphics;

import com.fendano.core.Core;
import com.fendano.core.geom.Matrix4;
import com.fendano.core.geom.Vector3;
import com.fendano.core.opengl.GLContext;
import com.fendano.core.resource.Image;
import com.fendano.core.resource.ResourceLoadingUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import org.lwjgl.BufferUtils;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL15.*;
import static org.lwjgl.opengl.GL20.*;

public class GLBatchRender{
	/**
	 * The vertex shader multiplies the position by proj, then by trans, and passes color and UV
	 * through unchanged.
	 */
	public static final String VS_DATA="#version 120\n"
			+"attribute vec3 vertexPosition;\n"
			+"attribute vec4 color;\n"
			+"attribute vec2 tex;\n"
			+" varying vec4 fColor; varying vec2 fTex;"
			+"uniform mat4 proj;"
			+"uniform mat4 trans;\n"
			+"void main(){"
			+"gl_Position=proj*trans*vec4(vertexPosition,1.0);"
			+"fColor=color;fTex=tex;\n"
			+"}";
	/**
	 * Colors arrive as signed bytes stored as value+128, which the shader undoes. For red 200,
	 * (byte)(200+128) is 72, and (72+128)/255 gives 200/255. Each output channel is the smaller of
	 * the texture and the set color, so the white blank texture leaves the set color as it is, and
	 * a white set color leaves the texture as it is.
	 */
	public static final String FRAG_DATA =""
			+"#version 120\n"
			+"varying vec4 fColor;"
			+"varying vec2 fTex;"
			+"uniform sampler2D mts;"
			+" void main(){"
			+"vec4 texColor=texture2D(mts, fTex);"
			+"vec4 setColor = ((fColor+128)/255);"
			+"gl_FragColor = vec4(min(texColor.x, setColor.x),"
			+"min(texColor.y, setColor.y),"
			+"min(texColor.z, setColor.z), "
			+"min(texColor.a, setColor.a));"
			+"}";
	/**
	 * Static, so every instance shares it. It holds a 1x1 white texture that the first constructor
	 * loads, and it stands in whenever texture id 0 is bound.
	 */
	private static int blankTexID=0;
	public static boolean WIREFRAME=false;
	public boolean td;
	//rendering data
	private ByteBuffer vertices;
	private IntBuffer indices;
	private int verticesId;
	private int indicesId;
	private int indicesPut;
	/**
	 * Counts the vertices written since the last clear(); indiceEnd() computes indices relative to
	 * it.
	 */
	private int verticesPut;
	private int shaders;
	private Matrix4 projection;//incase its ever changed
	private Matrix4 transform;
	private Matrix4 forceTransform;
	private int projId;
	private int transId;
	/**
	 * Byte stride of one vertex. It must match the writes in vertex() and the offsets given to
	 * glVertexAttribPointer.
	 */
	public static int inc=24;//stored in bytes
	//shape data
	private Color color=new Color(200, 1, 140, 100);
	private int activeTexture=blankTexID;
	private ArrayList<RenderSection> sections=new ArrayList<RenderSection>();
	/**
	 * The clip rectangle. vertex() offsets and clamps by it when width and height are both above
	 * zero.
	 */
	private float clipX;
	private float clipY;
	private float clipWidth;
	private float clipHeight;
	private int colorLoc;
	private int vertexLoc;
	private int UVLoc;
	private Vector3 viewPortTranslation=new Vector3(0,0,0);
	private Vector3 viewPortRotation=new Vector3(0,0,0);
	private int renderMode=0;
	/**
	 * Index count at which the current render mode began; indice() measures shape completion from
	 * here.
	 */
	private int beginIndex;//for incoming quads/tris....
	private int vertexShapeCount;//tri=3v quad=4v
	private GLContext gl;
	private boolean resized=false;
	private boolean uploadMatrix=false;
	private boolean clearOnPaint=true;
	private boolean changed=false;
	public final int GL_TRIANGLES;
	public final int GL_TRIANGLES_VERTEX_COUNT=3;
	public final int GL_QUADS;
	public final int GL_QUADS_VERTEX_COUNT=4;
	public final int GL_LINES;
	public final int GL_LINES_VERTEX_COUNT=2;
	/**
	 * startingSize sets the index capacity and also the vertex capacity, the latter as
	 * startingSize*inc bytes. A programId of -1 compiles the built-in shaders.
	 */
	public GLBatchRender(int startingSize,Matrix4 proj,GLContext gl,int programId)
	{
		this.gl=gl;
		this.GL_TRIANGLES=gl.GL_TRIANGLES;
		this.GL_QUADS=gl.GL_QUADS;
		this.GL_LINES=gl.GL_LINES;
		// In wireframe, shapes are drawn as line loops, but vertexShapeCount still assumes
		// triangles.
		this.renderMode=WIREFRAME?gl.GL_LINE_LOOP:GL_TRIANGLES;
		this.vertexShapeCount=GL_TRIANGLES_VERTEX_COUNT;
		BufferedImage blankTemp=new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR);
		blankTemp.setRGB(0, 0, Color.WHITE.getRGB());
		// Only the first instance loads the blank texture; later ones reuse the static id.
		if(blankTexID==0){
			try {
				blankTexID = ResourceLoadingUtils.loadTexture(blankTemp).getId();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//setup index buffer
		Image.size+=startingSize+(startingSize*inc);
		indices=BufferUtils.createIntBuffer(startingSize);
		indicesId=glGenBuffers();
		glBindBuffer(gl.GL_ELEMENT_ARRAY_BUFFER, indicesId);
		glBufferData(gl.GL_ELEMENT_ARRAY_BUFFER, indices,gl.GL_DYNAMIC_DRAW);
		//setupVbo
		vertices=BufferUtils.createByteBuffer(startingSize*inc);
		verticesId=glGenBuffers();
		glBindBuffer(gl.GL_ARRAY_BUFFER, verticesId);
		glBufferData(gl.GL_ARRAY_BUFFER, vertices, gl.GL_DYNAMIC_DRAW);
		// A supplied program must declare the proj and trans uniforms, or check() throws
		// InvalidShaderException.
		if(programId==-1){
			//load shader
			shaders=ResourceLoadingUtils.loadProgram(ResourceLoadingUtils.loadShader(VS_DATA, gl.GL_VERTEX_SHADER),ResourceLoadingUtils.loadShader(FRAG_DATA, gl.GL_FRAGMENT_SHADER));
		}else{
			shaders=programId;
		}
		glUseProgram(shaders);
		glVertexPointer(4, GL_FLOAT, 0, 0);
		this.projection=proj;
		transform=Matrix4.blankProjection();
		this.projId=glGetUniformLocation(shaders, "proj");
		this.transId=glGetUniformLocation(shaders, "trans");
		this.colorLoc=glGetAttribLocation(shaders,"color");
		this.vertexLoc=glGetAttribLocation(shaders,"vertexPosition");
		this.UVLoc=glGetAttribLocation(shaders,"tex");
		check(projId,"proj","mat4");
		check(transId,"trans","mat4");
		uploadMatrix=true;
	}
	/**
	 * Refuses to grow while clearOnPaint is off. The new buffers start empty at position 0. The
	 * resized flag makes the next flush() re-create GL storage with glBufferData and skip its draw
	 * loop.
	 */
	public void increaseSize(){
		if(!clearOnPaint){
			throw new RuntimeException("Buffer Overflow");
		}
		IntBuffer tempI=indices;
		indices=BufferUtils.createIntBuffer(tempI.capacity()+10000);
		indices.position(0);
		vertices=BufferUtils.createByteBuffer((tempI.capacity()+10000)*16);
		vertices.position(0);
		System.out.println("[WARN] Resized arrays, new size is "+indices.capacity()+" vertices and indices.");
		this.resized=true;
	}
	public void setViewportTranlation(float x,float y, float z){
		this.viewPortTranslation.x=x;
		this.viewPortTranslation.y=y;
		this.viewPortTranslation.z=z;
	}
	public void setViewportRotation(float x, float y, float z){
		this.viewPortRotation.x=x;
		this.viewPortRotation.y=y;
		this.viewPortRotation.z=z;
	}
	public void setForcedTransform(Matrix4 matrix){
		forceTransform=matrix;
	}
	/**
	 * Applies only to vertices written after this call; null becomes white.
	 */
	public void setColor(Color c){
		if(c==null)c=Color.WHITE;
		this.color=c;
	}
	/**
	 * Giving width = 0 or height = 0 disables clipping.
	 */
	public void setClip(float x,float y, float width, float height){
		this.clipX=x;
		this.clipY=y;
		this.clipWidth=width;
		this.clipHeight=height;
	}
	public void check(int id,String name,String type){
		if(id==-1){
			throw new InvalidShaderException("Missing field '"+name+"' of type '"+type+"'.");
		}
	}
	/**
	 * With clipping on, coordinates are relative to the clip origin. Example: clip (100,50)
	 * 200x100, untextured vertex(250,-10) becomes (350,40), is clamped to (300,50).
	 */
	public void vertex(float x,float y, float z,float uvx, float uvy){
		if(vertices.remaining()<inc){
			increaseSize();
		}
		//if using a texture then remember to make the color WHITE to avoid blocking other texture colors...
		if(clipWidth>0&&clipHeight>0){
			x+=clipX;
			y+=clipY;
			// Textured vertices are not clamped here; indice() clamps the whole shape later so it
			// can also correct the UVs.
			if(activeTexture==blankTexID){
				if(x<clipX){
					x=clipX;
				}
				if(y<clipY){
					y=clipY;
				}
				if(x>clipX+clipWidth){
					x=clipX+clipWidth;
				}
				if(y>clipY+clipHeight){
					y=clipY+clipHeight;
				}
			}
		}
		vertices.putFloat(x); //4 bytes (0-3)
		vertices.putFloat(y); //4 bytes (4-7)
		vertices.putFloat(z); //4 bytes (8-11)
		// Adding 128 fits each 0-255 channel into a signed byte; the fragment shader reverses it.
		vertices.put(new byte[]{(byte) (this.color.getRed()+128),(byte) (this.color.getGreen()+128),(byte) (this.color.getBlue()+128),(byte) (this.color.getAlpha()+128)}); //4 bytes (12-15)
		vertices.putFloat(uvx); //4 bytes (16-19)
		vertices.putFloat(uvy); //4 bytes (20-23)
		verticesPut++;
		this.changed=true;
	}
	public void indice(int indice){
		this.changed=true;
		// The check is against a whole shape's worth of slots, not a single index.
		if(indices.remaining()<vertexShapeCount){
			increaseSize();
		}
		// The first section is created lazily with the current texture and mode.
		if(sections.size()==0){
			sections.add(new RenderSection(activeTexture,this.renderMode,indicesPut,indicesPut));
		}
		indices.put(indice);
		indicesPut++;
	// This applies only to textured shapes with clipping on. The block runs when the index count
	// since beginIndex completes a shape. It then clamps that shape's vertices to the clip
	// rectangle and moves the UVs so the texture is cropped rather than squashed.
	if(((clipWidth!=0&&clipHeight!=0)&&(activeTexture!=blankTexID))&&(((indicesPut-beginIndex)%vertexShapeCount)==0))
	{//textured shape: clamp its vertices to the clip rect and shift the UVs to match
			// First pass: builds the bounding box of the shape's positions and UVs from its last
			// vertexShapeCount indices.
			float lx=0f,ly=0,rx=0,by=0,uvlx=0,uvly=0,uvrx=0,uvby=0;
			int pos=vertices.position();
			for(int i=0;i<vertexShapeCount;i++){
				vertices.position(indices.get(indicesPut-1-i)*inc);
				float vx=vertices.getFloat();
				float vy=vertices.getFloat();
				vertices.position((indices.get(indicesPut-1-i)*inc)+16);
				float uvx=vertices.getFloat();
				float uvy=vertices.getFloat();	
				if(i==0){
					lx=vx;
					ly=vy;
					rx=vx;
					by=vy;
					
					uvlx=uvx;
					uvly=uvy;
					uvrx=uvx;
					uvby=uvy;
				}
				if(vx<lx){
					lx=vx;
				}				
				if(vx>rx){
					rx=vx;
				}				
				if(vy<ly){
					ly=vy;
				}				
				if(vy>by){
					by=vy;
				}
				
				if(uvx<uvlx){
					uvlx=uvx;
				}				
				if(uvx>uvrx){
					uvrx=uvx;
				}				
				if(uvy<uvly){
					uvly=uvy;
				}				
				if(uvy>uvby){
					uvby=uvy;
				}
			}
			float width=rx-lx;
			float height=by-ly;
			float uvwidth=uvrx-uvlx;
			float uvheight=uvby-uvly;
			// Second pass: each coordinate outside the clip moves to the edge, and its UV moves by
			// the same fraction of the shape's UV span.
			for(int i=0;i<vertexShapeCount;i++){
				int index=indices.get(indicesPut-1-i);
				vertices.position(index*inc);
				float vx=vertices.getFloat();
				float vy=vertices.getFloat();
				vertices.position((index*inc)+16);
				float uvx=vertices.getFloat();
				float uvy=vertices.getFloat();
				if(vx<clipX){
					// Example: shape x 80..180 (width 100), UV 0..1, clipX 100. The vertex at 80
					// gets uvx 0-(1/100)*(-20)*1 = 0.2 and x 100.
					uvx=(uvx-((1.0f/(width))*(vx-clipX)*uvwidth));
					vx=clipX;
				}
				if(vy<clipY){
					uvy=(uvy-((1.0f/(height))*(vy-clipY))*uvheight);
					vy=clipY;
				}
				if(vx>clipX+clipWidth){
					// Example: the same shape with right edge 150 turns the vertex at 180 into uvx
					// 1-(30/100) = 0.7 and x 150.
					uvx=(uvx-((1.0f/(width))*(vx-(clipX+clipWidth)))*uvwidth);
					vx=clipX+clipWidth;
				}
				if(vy>clipY+clipHeight){
					uvy=(uvy-((1.0f/(height))*(vy-(clipY+clipHeight)))*uvheight);
					vy=clipY+clipHeight;
				}
				vertices.position(index*inc);
				vertices.putFloat(vx);
				vertices.putFloat(vy);
				vertices.position((index*inc)+16);
				vertices.putFloat(uvx);
				vertices.putFloat(uvy);
			}
			// Restores the write position so the next vertex() appends after the last vertex.
			vertices.position(pos);
		}
	}
	public void destroy(){
		glDeleteBuffers(this.verticesId);
		glDeleteBuffers(this.indicesId);
		glDeleteProgram(this.shaders);

	}
	/**
	 * offset counts back from the newest vertex: after four vertices, indiceEnd(3) adds index 0
	 * and indiceEnd(0) adds index 3.
	 */
	public void indiceEnd(int offset){
		indice((verticesPut-offset)-1);
	}
	/**
	 * Binding the texture that is already active is a no-op, so no empty section is made.
	 * Otherwise the open section ends at the current index count.
	 */
	public void bindTexture(int id){
		if(id==0)id=blankTexID;
		if(id==activeTexture)return;
		activeTexture=id;
		if(this.sections.size()>0)
			this.sections.get(sections.size()-1).setEnd(this.indicesPut);
		sections.add(new RenderSection(id, this.renderMode, indicesPut, indicesPut));
	}
	/**
	 * An unrecognised mode keeps the previous vertexShapeCount. Wireframe overrides the mode after
	 * the count is chosen.
	 */
	public void setRenderMode(int mode){
		if(mode==this.renderMode)return;
		this.renderMode=mode;
		if(renderMode==GL_TRIANGLES)
			this.vertexShapeCount=GL_TRIANGLES_VERTEX_COUNT;
		else if(renderMode==GL_QUADS)
			this.vertexShapeCount=GL_QUADS_VERTEX_COUNT;
		else if(renderMode==GL_LINES)
			this.vertexShapeCount=GL_LINES_VERTEX_COUNT;
		if(WIREFRAME)
			renderMode=gl.GL_LINE_LOOP;
		if(this.sections.size()>0)
			this.sections.get(sections.size()-1).setEnd(this.indicesPut);
		// The new section keeps the bound texture. beginIndex is reset so the shape-completion test
		// in indice() counts from the new mode.
		sections.add(new RenderSection(activeTexture, this.renderMode, indicesPut, indicesPut));
		this.beginIndex=indicesPut;
	}
	public void vertex(float x,float y){
		this.vertex(x, y, 0, 0, 0);
	}
	public void vertex(float x,float y, float z){
		this.vertex(x, y, z, 0, 0);
	}
	public void vertex(float x,float y, float uvx, float uvy){
		this.vertex(x,y,0,uvx,uvy);
	}
	/**
	 * Resets buffer positions, counts and sections only. The color, texture, clip and GL buffers
	 * are left untouched.
	 */
	public void clear(){
		vertices.clear();
		indices.clear();
		indicesPut=0;
		verticesPut=0;
		beginIndex=0;
		sections.clear();
	}
	/**
	 * Flipping sets each limit to the data written, which the upload in flush() sends. It also
	 * closes the last section.
	 */
	public void finish(){
		vertices.flip();
		indices.flip();
		if(this.sections.size()>0)
			this.sections.get(sections.size()-1).setEnd(this.indicesPut);
	}
	public void flush(){
		// With no indices, nothing is uploaded or drawn, and the flags stay set for the next call.
		if(indicesPut==0)return;
		if(WIREFRAME){renderMode=gl.GL_LINE_LOOP;}
		if(forceTransform==null){
			this.transform.clear();
			// The viewport transform is the translation multiplied by the rotation; a forced
			// transform replaces both.
			this.transform=this.transform.mul(Matrix4.translate(viewPortTranslation.x, viewPortTranslation.y, viewPortTranslation.z));
			this.transform=this.transform.mul(Matrix4.rotation(viewPortRotation.x, viewPortRotation.y,viewPortRotation.z));
		}else{
			this.transform=forceTransform;
		}
		// With clearOnPaint off, flipping is left to the caller through finish(), and the buffers
		// keep their contents after drawing.
		if(clearOnPaint){
			finish();
		}
		glUseProgram(shaders);
		glEnableVertexAttribArray(vertexLoc);
		glEnableVertexAttribArray(colorLoc);
		glEnableVertexAttribArray(UVLoc);
		glUniformMatrix4fv(projId, false, this.projection.asBuffer());
		this.uploadMatrix=false;
		glBindBuffer(gl.GL_ARRAY_BUFFER, verticesId);
		// Vertex data is uploaded only if something was written since the last flush.
		if(changed)
		{
			if(resized){
				vertices.position(0);
				vertices.limit(vertices.capacity());
				glBufferData(gl.GL_ARRAY_BUFFER, vertices,gl.GL_DYNAMIC_DRAW);
				glGetBufferParameteri(gl.GL_ARRAY_BUFFER,GL_BUFFER_SIZE);
			}else{
				glBufferSubData(gl.GL_ARRAY_BUFFER,0,vertices);
			}
		}
		glVertexAttribPointer(vertexLoc, 3, gl.GL_FLOAT, false, inc, 0);
		// Color is four unnormalised signed bytes at offset 12, which matches the +128 encoding
		// the shader undoes.
		glVertexAttribPointer(colorLoc, 4, gl.GL_BYTE, false, inc, 12);
		glVertexAttribPointer(UVLoc, 2, gl.GL_FLOAT, true, inc, 16);
		glUniformMatrix4fv(transId, false, this.transform.asBuffer());
		glBindBuffer(gl.GL_ELEMENT_ARRAY_BUFFER, indicesId);
		if(changed)
		{
			if(resized){
				glDeleteBuffers(indicesId);
				indicesId = glGenBuffers();
				indices.position(0);
				indices.limit(indices.capacity());
				glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, indicesId);
				glBufferData(gl.GL_ELEMENT_ARRAY_BUFFER, indices,gl.GL_DYNAMIC_DRAW);				
			}
			else{
				glBufferSubData(gl.GL_ELEMENT_ARRAY_BUFFER,0,indices);
			}
		}
		if(!resized){
			for(int i=0;i<sections.size();i++){
				RenderSection s=sections.get(i);
				// In wireframe, only the blank texture is bound, so lines take the set color.
				if(s.getTexId()!=-1&&(!WIREFRAME||s.getTexId()==blankTexID))
				glBindTexture(gl.GL_TEXTURE_2D, s.getTexId());
				// The last argument is a byte offset: each index is a 4-byte int, so begin*4.
				glDrawElements(s.getRenderMode(), s.getEnd()-s.getBegin(),gl.GL_UNSIGNED_INT,s.getBegin()*4);
				Core.glCalls++;
			}
		}
		glDisableVertexAttribArray(vertexLoc);
		glDisableVertexAttribArray(colorLoc);
		glDisableVertexAttribArray(UVLoc);
		// Fixed-function drawing that follows must not run through this program or its last texture.
		glUseProgram(0);
		glBindTexture(gl.GL_TEXTURE_2D, 0);
		if(clearOnPaint){
			clear();
		}
		this.resized=false;
		this.changed=false;
	}
	public int getVeticeCount(){
		return this.verticesPut;
	}
	/**
	 * Describes one index range [begin,end) drawn with a single texture and mode. end is set when
	 * the next section starts or in finish().
	 */
	private class RenderSection{
		private int texId;
		private int renderMode;
		private int begin;//index begin
		private int end;//index end
		public RenderSection(int texId,int renderMode,int begin,int end) {
			this.texId=texId;
			this.begin=begin;
			this.end=end;
			this.renderMode=renderMode;
		}
		public int getTexId() {
			// An id of -1 maps to the shared blank texture.
			return texId==-1?blankTexID:texId;
		}
		public void setTexId(int texId) {
			this.texId = texId;
		}
		public int getBegin() {
			return begin;
		}
		public void setBegin(int begin) {
			this.begin = begin;
		}
		public int getEnd() {
			return end;
		}
		public void setEnd(int end) {
			this.end = end;
		}
		public int getRenderMode() {
			return renderMode;
		}
		public void setRenderMode(int renderMode) {
			this.renderMode = renderMode;
		}
	}
	/**
	 * Thrown by check() when a required uniform is missing from the program.
	 */
	public class InvalidShaderException extends RuntimeException {
		public InvalidShaderException() {
		}

		public InvalidShaderException(String message, Throwable cause, boolean enableSuppression,
				boolean writableStackTrace) {
			super(message, cause, enableSuppression, writableStackTrace);
		}

		public InvalidShaderException(String message, Throwable cause) {
			super(message, cause);
		}

		public InvalidShaderException(String message) {
			super(message);
		}

		public InvalidShaderException(Throwable cause) {
			super(cause);
		}

	}
	public boolean isClearOnPaint() {
		return clearOnPaint;
	}
	public void setClearOnPaint(boolean clearOnPaint) {
		this.clearOnPaint = clearOnPaint;
	}
	/**
	 * flush() uploads the projection on every call, so a new matrix takes effect at the next
	 * flush.
	 */
	public void setPerspective(Matrix4 projection) {
		this.projection=projection;
		this.uploadMatrix=true;
	}
}

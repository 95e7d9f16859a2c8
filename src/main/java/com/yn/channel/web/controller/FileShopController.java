/*
 * Serves the same file endpoints as the channel side, under /channel/shop/file, with
 * BaseShopController supplying the filter and the ids. Queries wrap their condition with
 * withTenantIdAndScopeIds before calling FileEntryRepository. An upload validates the extension,
 * stores the bytes in the backend named by fileUploadModel ("mvc" local disk, FastDFS or Qiniu),
 * and saves a FileEntry stamped with the tenant, channel and shop ids. Deletes remove the row, and
 * in fastdfs mode they remove the stored file first.
 */
package com.yn.channel.web.controller;

import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.yn.channel.common.util.QiNiuFileUtils;
import com.yn.channel.file.api.command.FileRemoveCommand;
import com.yn.channel.file.api.command.FileUpdateCommand;
import com.yn.channel.infrastructure.util.BeanUtils;
import com.yn.channel.query.entry.FileEntry;
import com.yn.channel.query.entry.QFileEntry;
import com.yn.channel.query.repository.FileEntryRepository;
import com.yn.channel.web.controller.base.BaseShopController;
import com.yn.channel.web.param.FileRemoveByUrlCommand;
import com.yn.channel.web.util.FastDFSUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.NotBlank;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.querydsl.binding.QuerydslPredicate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 店铺端-File
 *
 */
@Api(value = "ShopFile", tags = "店铺端-File")
@Validated
@RequestMapping(value = "/channel/shop/file")
@RestController
public class FileShopController extends BaseShopController {
	private static final String DEV_PROFILE = "local";
	@Autowired
	FileEntryRepository repository;

	@Autowired
	Environment environment;
	/**
	 * The value is matched case-insensitively with "mvc", "fastdfs" and "qiniu"; any other value
	 * uploads nothing and leaves the saved url null.
	 */
	@Value("${fileUploadModel}")
	private String fileUploadModel;

	/**
	 * Protocol and domain are prepended, each with a trailing "/", to the url that upload returns
	 * in non-qiniu modes. They never enter the stored url.
	 */
	@Value("${file.protocol}")
	private String protocol;
	@Value("${file.domain}")
	private String domain;
	/**
	 * Target directory for mvc uploads; it is created with mkdirs on the first upload if absent.
	 */
	@Value("${file.local_path}")
	private String localPath;
	/**
	 * Normalised before use: "/img" loses its leading slash and gains a trailing one, giving
	 * "img/".
	 */
	@Value("${file.local_prefix}")
	private String localPrefix;

	/**
	 * File-id
	 */
	@ApiOperation(value = "File-id", notes = "File-id过滤")
	@ApiImplicitParams({
			@ApiImplicitParam(paramType = "query", name = "id", value = "id", dataType = "String"),
	})
	@RequestMapping(value = "/one", method = RequestMethod.GET)
	public FileEntry one(@NotBlank String id) {
		// If no entry passes both the id and the base filter, null is returned.
		BooleanExpression expression = withTenantIdAndScopeIds(QFileEntry.fileEntry.id.eq(id), FileEntry.class);
		return repository.findOne(expression);
	}

	/**
	 * File-条件过滤
	 */
	@ApiOperation(value = "File-list", notes = "File-条件过滤<br>" +
			"属性过滤: " +
			"例: " +
			"http://...?name=tony&age=10")
	@RequestMapping(value = "/list", method = RequestMethod.GET)
	public Iterable<FileEntry> list(@QuerydslPredicate(root = FileEntry.class) Predicate predicate) {
		// The predicate is built by Spring Data from query parameters named after FileEntry
		// properties; an empty query leaves only the base filter.
		BooleanExpression expression = withTenantIdAndScopeIds(predicate, FileEntry.class);
		return repository.findAll(expression);
	}

	/**
	 * File-条件过滤+分页
	 */
	@ApiOperation(value = "File-page", notes = "File-条件过滤+分页<br>" +
			"属性过滤: " +
			"例: " +
			"http://...?name=tony&age=10" +
			"<br>" +
			"page: 页,从0开始, 默认0" +
			"<br>" +
			"size: 每页数量, 默认20" +
			"<br>" +
			"sort: 排序,默认正序" +
			".例: " +
			"http://...?sort=name&sort=age,asc" +
			"<br>" +
			"完整示例: " +
			"http://...?name=tony&age=10&page=0&size=10&sort=name&sort=age,asc")
	@RequestMapping(value = "/page", method = RequestMethod.GET)
	public Page<FileEntry> page(@QuerydslPredicate(root = FileEntry.class) Predicate predicate, Pageable pageable) {
		BooleanExpression expression = withTenantIdAndScopeIds(predicate, FileEntry.class);
		// Page and size come from the request's Pageable, starting at page 0 with 20 per page by
		// default.
		return repository.findAll(expression, pageable);
	}

	/**
	 * 上传图片
	 */
	@ApiOperation(value = "上传图片", notes = "上传单个图片到服务器,仅支持PNG和JPG")
	@ApiImplicitParams({
			@ApiImplicitParam(paramType = "query", dataType = "String", name = "name", value = "名字", required = false),
			@ApiImplicitParam(paramType = "query", dataType = "String", name = "path", value = "路径(图片管理用路径)", required = false),
			@ApiImplicitParam(paramType = "query", dataType = "String", name = "scope", value = "业务领域", required = false),
			@ApiImplicitParam(paramType = "query", dataType = "String", name = "group", value = "分组", required = false),
			@ApiImplicitParam(paramType = "query", dataType = "String", name = "tag", value = "标签", required = false),
			@ApiImplicitParam(paramType = "query", dataType = "String", name = "remark", value = "备注", required = false)
	})
	@RequestMapping(value = "/upload", method = RequestMethod.POST, consumes = "multipart/*", headers = "content-type=multipart/form-data")
	public ResponseEntity<String> upload(@ApiParam(value = "上传的图片", required = true) MultipartFile file, String name,
										 String path, String scope, String group, String tag, String remark,
										 HttpServletRequest request) {
		// Only the text after the last dot counts, e.g. "pic.final.png" gives "png". A name
		// without a dot gives "", which is rejected below.
		String extension = StringUtils.substringAfterLast(file.getOriginalFilename(), ".");
		// The comparison ignores case, so "JPG" and "jpg" both pass; only the extension is
		// checked, never the bytes.
		if (!StringUtils.equalsAnyIgnoreCase(extension, "JPG", "PNG"))
			return ResponseEntity.badRequest().body("不合法的文件类型,必须为jpg|png");

		try {
			String url = null;
			if ("mvc".equalsIgnoreCase(fileUploadModel)) {
				File localPathFile = new File(localPath);
				if (!localPathFile.exists()) {
					localPathFile.mkdirs();
				}
				// Files are named by System.nanoTime() plus the extension, e.g. "902341177.jpg";
				// the uploaded name is dropped.
				String fileName = String.valueOf(System.nanoTime()) + "." + extension;

				file.transferTo(new File(localPathFile, fileName));
				// The stored url is the normalised prefix plus the disk name, e.g.
				// "img/902341177.jpg", without protocol or host.
				url = StringUtils.appendIfMissing(StringUtils.removeStart(localPrefix, "/"), "/") + fileName;
			} else if ("fastdfs".equalsIgnoreCase(fileUploadModel)) {
				// The FastDFS return value becomes the stored url and is what deleteFile receives
				// when the entry is removed.
				url = FastDFSUtils.uploadFile(file.getInputStream(), file.getOriginalFilename(), file.getSize());
			} else if ("qiniu".equalsIgnoreCase(fileUploadModel)) {
				// The Qiniu url is kept as returned and sent back to the client unchanged.
				url = QiNiuFileUtils.upload(file);
			}

			FileEntry fileEntry = new FileEntry();
			fileEntry.setTenantId(getTenantId());
			fileEntry.setChannelId(getChannelId());

			// Unlike the channel controller, this one also stamps the entry with the shop id from
			// BaseShopController.
			fileEntry.setShopId(getShopId());
			fileEntry.setName(name);
			fileEntry.setPath(path);
			// Scope, group and tag each become a single-element list; a missing parameter yields a
			// list containing one null.
			fileEntry.setScopes(Arrays.asList(scope));
			fileEntry.setGroups(Arrays.asList(group));
			fileEntry.setTags(Arrays.asList(tag));

			fileEntry.setRemark(remark);
			fileEntry.setContentType(file.getContentType());
			fileEntry.setCreatedDate(new Date());
			fileEntry.setSize(file.getSize());
			fileEntry.setUrl(url);

			// The save happens while url is still relative, so the database holds the relative
			// form and removeByUrl must be given that form in mvc and fastdfs modes.
			repository.save(fileEntry);

			if (!"qiniu".equalsIgnoreCase(fileUploadModel)) {
				// The full url is the protocol with "/", the domain with "/", then the relative
				// url.
				url = StringUtils.appendIfMissing(protocol, "/")
						+ StringUtils.appendIfMissing(domain, "/")
						+ url;
			}
			return ResponseEntity.ok(url);
		} catch (Exception e) {
			e.printStackTrace();
			// Failures in storage or save are reported as HTTP 500 with the exception's text.
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body("持久化文件异常:" + e);
		}
	}

	/**
	 * 更新File
	 */
	@ApiOperation(value = "更新File", notes = "更新File")
	@RequestMapping(value = "/update", method = RequestMethod.PUT)
	public void update(@RequestBody @Valid FileUpdateCommand command) {
		// An id that does not match under the base filter leaves the request a no-op.
		FileEntry one = repository.findOne(withTenantIdAndScopeIds(QFileEntry.fileEntry.id.eq(command.getId()), FileEntry.class));
		if (one != null) {
			// Values from the command are copied by the project's BeanUtils onto the found entity
			// before it is saved back.
			BeanUtils.copyProperties(command, one);
			repository.save(one);
		}
	}

	/**
	 * 删除File
	 */
	@ApiOperation(value = "删除File", notes = "删除File")
	@RequestMapping(value = "/remove", method = RequestMethod.DELETE)
	public ResponseEntity<String> remove(@RequestBody @Valid FileRemoveCommand command) {
		try {
			FileEntry entry = repository
					.findOne(withTenantIdAndScopeIds(QFileEntry.fileEntry.id.eq(command.getId()), FileEntry.class));
			if (entry != null) {
				// In fastdfs mode the stored file is deleted before the row. If that delete
				// throws, the row stays and 400 is returned.
				if ("fastdfs".equalsIgnoreCase(fileUploadModel)) {
					FastDFSUtils.deleteFile(entry.getUrl());
				}
				// Outside fastdfs mode this deletes only the row and leaves any stored file
				// untouched.
				repository.delete(entry);
			}
			// Answers 200 with an empty body whether or not an entry was found.
			return ResponseEntity.ok(null);
		} catch (Exception e) {
			e.printStackTrace();
			return ResponseEntity.badRequest().body("删除可能失败:" + e);
		}
	}

	/**
	 * 删除File - url
	 */
	@ApiOperation(value = "删除File - url", notes = "删除File - by url")
	@RequestMapping(value = "/remove_by_url", method = RequestMethod.DELETE)
	public ResponseEntity<String> removeByUrl(@RequestBody @Valid FileRemoveByUrlCommand command) {
		try {
			FileEntry entry = repository
					.findOne(withTenantIdAndScopeIds(QFileEntry.fileEntry.url.eq(command.getUrl()), FileEntry.class));
			if (entry != null) {
				// As in remove, a FastDFS delete that throws leaves the row in place and yields
				// 400.
				if ("fastdfs".equalsIgnoreCase(fileUploadModel)) {
					FastDFSUtils.deleteFile(entry.getUrl());
				}
				repository.delete(entry);
			}
			return ResponseEntity.ok(null);
		} catch (Exception e) {
			e.printStackTrace();
			return ResponseEntity.badRequest().body("删除可能失败:" + e);
		}
	}
}
